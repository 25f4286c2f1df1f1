/*
 * Keeps one MdnsRecord per announced service name in a RecordCache and uses it to decide what each
 * announcement needs. onServiceAdded runs processServiceAdded, which either returns a device
 * already in the DiscoveryStore or leaves a record for JmdnsManager to resolve. The later resolved
 * event reaches completeDiscovery. There, the record's state picks between a full service exchange
 * and a hash-based sync. The devices map holds the last DeviceServices published per uuid, so
 * unchanged results are not sent to the result processor again. Removals prompt a connectivity
 * check instead of an immediate loss.
 */
package mdns;

import app.discovery.DiscoveryAgent;
import app.discovery.DiscoveryStore;
import app.discovery.ExplorerEvents;
import app.discovery2.Description;
import app.discovery2.Device;
import app.discovery2.DeviceServices;
import app.util.WhisperLinkUtil;
import app.util.Log;

import discovery2.DiscoveryUtil;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;

import mdnsutil.ServiceInfoConverter;

import platform.PlatformCoreManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class JmdnsServiceManager {
   /**
    * Maps device uuid to the last DeviceServices sent to the result processor; completeDiscovery
    * compares against it.
    */
   public Map devices = Collections.synchronizedMap(new HashMap());
   public RecordCache recordCache;
   public JmdnsManager jmdnsManager;
   public DiscoveryAgent explorer;
   public ExplorerEvents discovery;
   public DiscoveryStore discoveryStore;

   public JmdnsServiceManager(DiscoveryAgent explorer, JmdnsManager jmdnsManager, ExplorerEvents discovery) {
      this.explorer = explorer;
      this.jmdnsManager = jmdnsManager;
      this.discovery = discovery;
      this.discoveryStore = discovery.getDiscoveryStore();
      this.recordCache = new RecordCache();
   }

   public synchronized void clearCache() {
      Log.info("JmdnsServiceManager", "clearCache()");
      this.devices.clear();
   }

   public synchronized void clearRecords() {
      this.recordCache.clear();
   }

   public final Device processServiceAdded(String serviceName) {
      String logPrefix = "processServiceAdded " + serviceName;
      MdnsRecord newRecord = MdnsRecord.parseServiceName(serviceName);
      if (newRecord == null) {
         throw new IllegalArgumentException(String.format("Could not create a mdns record. Service Name: %s", serviceName));

      }


      // The match uses service id and uuid only, so a new hash or sequence from the same device
      // still finds its earlier record.
      MdnsRecord oldRecord = this.recordCache.findMatch(newRecord);
      if (oldRecord != null) {

         // Example with cached "svc:u1:h1:3" resolved: "svc:u1:h1:4" gives NEED_CONNECT;
         // "svc:u1:h1:3" returns the stored device u1 if present; "svc:u1:h2:4" gives NEED_RESOLVE
         // when h2 is in the store, else NEED_CONNECT.
         boolean completed = oldRecord.isResolved();
         boolean sameHash = oldRecord.getHash().equals(newRecord.getHash());
         boolean sameSequence = newRecord.getSequence() == oldRecord.getSequence();
         boolean hashKnown = this.discoveryStore.hasHash(newRecord.getHash());

         if (completed && sameHash) {
            if (!sameSequence) {
               Log.debug("JmdnsServiceManager", logPrefix + " Known record, different sequence.");
               this.recordCache.replace(oldRecord, newRecord);
               // The state is set after replace, but the cache holds this same object, so the
               // cached entry carries the new state.
               newRecord.setState(MdnsRecord.RecordState.NEED_CONNECT);
            } else {
               Device existingDevice = this.discoveryStore.getDevice(newRecord.getUuid(), false);
               if (existingDevice != null) {
                  Log.debug("JmdnsServiceManager", logPrefix + " Known record, in DiscoveryStore.");
                  return existingDevice;
               }

               Log.debug("JmdnsServiceManager", logPrefix + " Known record, not in DiscoveryStore.");
               this.recordCache.replace(oldRecord, newRecord);
               newRecord.setState(MdnsRecord.RecordState.NEED_CONNECT);
            }
         } else {
            Log.debug("JmdnsServiceManager", logPrefix + " Known record, complete=" + completed + " sameHash=" + sameHash);
            this.recordCache.replace(oldRecord, newRecord);
            newRecord.setState(hashKnown ? MdnsRecord.RecordState.NEED_RESOLVE : MdnsRecord.RecordState.NEED_CONNECT);
         }
      } else {
         Log.debug("JmdnsServiceManager", logPrefix + " Unknown record.");
         newRecord.setState(MdnsRecord.RecordState.NEED_CONNECT);
         this.recordCache.add(newRecord);
      }

      // A null result tells onServiceAdded to request a resolve; only the known-record,
      // same-sequence, in-store case returns a device.
      return null;
   }

   public boolean hasRecord(String serviceName) {
      return this.recordCache.findByName(serviceName) != null;
   }

   public boolean isResolved(String serviceName) {
      MdnsRecord r = this.recordCache.findByName(serviceName);
      if (r == null) {                           // non-existent -> resolved
         return true;
      } else if (r.isResolved()) {                  // already resolved
         return true;
      }

      return false;
   }

   /**
    * Unlike processServiceAdded, no lookup by service id and uuid is made, so an older record of
    * the same device stays under its own name.
    */
   public boolean addRecord(String serviceName) {
      MdnsRecord r = MdnsRecord.parseServiceName(serviceName);
      if (r == null) {
         Log.error("JmdnsServiceManager", String.format("Could not create a mdns record. Service Name: %s", serviceName));
         return false;
      }

      r.setState(MdnsRecord.RecordState.NEED_CONNECT);
      this.recordCache.add(r);
      Log.debug("JmdnsServiceManager", String.format("Added new mdns record. Service Name: %s", serviceName));
      return true;
   }

   public void onServiceAdded(String serviceType, String serviceName, String domain) {
      try {
         Device didDevice = this.processServiceAdded(serviceName);
         if (didDevice != null) {
            // A device already known with the same hash and sequence is reported straight from the
            // store, without a network resolve.
            DiscoveryUtil.handleServicesFound(didDevice, this.discoveryStore, this.discovery, this.explorer, true);
         } else {
            this.jmdnsManager.resolve(serviceType, serviceName, domain);

            // This START event is paired with the END logged at the top of onServiceResolved.
            Log.event("JmdnsServiceManager", "JmDNSResolveService", "Perf Logging", Log.LogHandler.Phase.START);
         }
      } catch (IllegalArgumentException e) {
         Log.warningWithError("JmdnsServiceManager", "Invalid service", e);
      }

   }

   public void onServiceRemoved(String serviceName) {
      MdnsRecord record = this.recordCache.findByName(serviceName);
      if (record == null) {
         Log.warning("JmdnsServiceManager", "Service already removed, no record found. ServiceName: " + serviceName);
      } else {
         Device removedDevice = this.discoveryStore.getDevice(record.getUuid(), true);
         if (removedDevice == null) {
            Log.warning("JmdnsServiceManager", "Device not found. Service Name: " + serviceName);
         } else {
            // The devices entry is removed only for registrar service ids; the cache record is
            // kept either way, and the goodbye itself reports no loss.
            if (WhisperLinkUtil.isRegistrarName(record.getServiceId())) {
               Log.debug("JmdnsServiceManager", "Not propagating loss of " + removedDevice.getUuid());

               // Dropping the entry means a later completeDiscovery for this uuid publishes again,
               // because no earlier DeviceServices is there to compare.
               this.devices.remove(removedDevice.getUuid());
            }
            // The goodbye alone is no proof: the device is dropped once it no longer answers.
            PlatformCoreManager.requireInstance().getRegistrar().verifyConnectivity(Collections.singletonList(removedDevice.getUuid()));
         }
      }
   }

   public void onServiceResolved(final ServiceEvent event) {
      Log.event("JmdnsServiceManager", "JmDNSResolveService", "Perf Logging", Log.LogHandler.Phase.END);
      String serviceName = event.getName();

      final ServiceInfo info = event.getInfo();
      // The record looked up by name may be null if the cache was cleared after the resolve was
      // requested.
      ServiceInfoConverter converter = new ServiceInfoConverter(info, this.recordCache.findByName(serviceName));

      Device device = converter.getDevice();
      Description description = converter.getDescription();
      // Both parts are required; with either one missing the record is left as it is and nothing
      // is published.
      if (device != null && description != null) {
         this.completeDiscovery(device, description, serviceName);
      } else {
         Log.error("JmdnsServiceManager", "Failed to populate device or description");
      }

   }

   public final void completeDiscovery(Device device, Description description, String serviceName) {
      MdnsRecord r = this.recordCache.findByName(serviceName);
      if (r == null) {
         Log.warning("JmdnsServiceManager", "Cannot find the record. Service Name: " + serviceName);
         return;
      }

      DeviceServices services;
      // NEED_CONNECT always does a full exchange. Any other state first tries a sync against the
      // record's hash, and falls back to the exchange when the sync returns null.
      if (r.getState() == MdnsRecord.RecordState.NEED_CONNECT) {
         Log.info("JmdnsServiceManager", "Device info only or hash unknown, exchange services");
         services = DiscoveryUtil.exchangeServices(device, this.discovery, "inet", this.explorer, this.discoveryStore);
      } else {
         Log.info("JmdnsServiceManager", "Services found with known hash");
         services = DiscoveryUtil.syncServices(device, r.getHash(), this.discoveryStore, this.discovery, this.explorer, true);
         if (services == null) {
            services = DiscoveryUtil.exchangeServices(device, this.discovery, "inet", this.explorer, this.discoveryStore);
         }
      }

      if (services != null) {
         // The resolved flag is set only when services were obtained, so a failed attempt lets the
         // listener accept a later resolved event for the same name.
         r.setResolved(true);
         // Each stored list is sorted before it is put into the map, so the list equality check
         // below compares both sides in the same order.
         DiscoveryStore.sortServices(services.getServices());
         DeviceServices oldDeviceServices = (DeviceServices)this.devices.put(services.getDevice().getUuid(), services);
         // Publishes when the uuid is new, the device details changed, or the service list
         // differs; identical repeats are dropped.
         if (oldDeviceServices == null || !oldDeviceServices.getDevice().isEqualTo(services.getDevice()) || !oldDeviceServices.getServices().equals(services.getServices())) {
            this.discovery.getResultProcessor().processSingle(this.explorer, services);
         }
      }

      // The record is marked COMPLETED even when no services were found; only the resolved flag
      // shows success.
      r.setState(MdnsRecord.RecordState.COMPLETED);
      Log.event("JmdnsServiceManager", "End2EndDiscovery_" + this.explorer.getTransportCode(), "Perf Logging", Log.LogHandler.Phase.END);
   }
}
