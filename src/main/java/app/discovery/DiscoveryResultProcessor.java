/*
 * Merges device reports from discovery transports into a cache keyed by device uuid and works out,
 * per report, what changed: device fields, routes, and services found, lost or changed.
 * processResults hands a batch to ServiceCache.mergeAll, which runs mergeDiscovery per device with
 * the MergeUtil helpers; only reports with changes replace the cache entry and reach the listener.
 * onNetworkChanged and stopDiscovery fill a list of transports pending removal, which makes
 * processResults drop those transports' reports and strips their routes from cached devices.
 * refreshNetwork, when the local account hint changes, resumes the "tcomm" agent and republishes
 * every cached device. The outer lock orders these entry points; ServiceCache takes mergeLock
 * before entriesLock when it needs both.
 */
package app.discovery;

import app.discovery2.Description;
import app.discovery2.Device;
import app.discovery2.Dictionary;
import app.discovery2.DeviceServices;
import app.discovery2.ExtendedInfo;
import app.discovery2.Route;
import app.util.WhisperLinkUtil;
import app.util.Log;
import app.util.NetworkState;
import app.util.StringUtil;
import platform.PlatformCoreManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DiscoveryResultProcessor {
  /**
   * Receives every non-empty list of MergeResults and the local device set by refreshNetwork and
   * resetState.
   */
  private final EndpointDiscoveryService listener;
  private final ServiceCache cache = new ServiceCache();
  /**
   * Names of transports pending removal, guarded by lock; while a name is listed, processResults
   * ignores reports from that transport.
   */
  private List transports = new ArrayList();
  private final Object lock = new Object();
  /**
   * Account hint last recorded by refreshNetwork or resetState; null until one of them runs, and
   * compared with the current hint to detect an account change.
   */
  private String lastNetwork = null;
  
  /**
   * Static helpers that compare and merge devices, routes and service maps for ServiceCache.
   */
  public static abstract class MergeUtil {
    
    /**
     * Returns false when target has no entries; adopts target's whole Dictionary when ours is
     * empty; otherwise overwrites only keys whose incoming value is a non-trivial change. Example:
     * ours {a:1, b:2}, theirs {a:3, c:""} gives {a:3, b:2}, c ignored as blank, result true.
     */
    private static boolean mergeProperties(ExtendedInfo destinationInfo,
        ExtendedInfo target) {
      Dictionary theirDict = target.getDictionary();
      Map theirKeyVals = theirDict != null ? theirDict.getEntries() : null;
      if (theirKeyVals == null || theirKeyVals.isEmpty()) {
        return false;
      } else {
        boolean changed = false;
        Dictionary ourDict = destinationInfo.getDictionary();
        Map ourKeyVals = ourDict != null ? ourDict.getEntries() : null;
        if (ourKeyVals == null || ourKeyVals.isEmpty()) {
          destinationInfo.setDictionary(theirDict);
          return true;
        } else {
          for (Iterator iter = theirKeyVals.keySet().iterator(); iter.hasNext(); ) {
            String key = (String) iter.next();
            String theirValue = (String) theirKeyVals.get(key);
            String ourValue = (String) ourKeyVals.get(key);
            if (isChangedString(ourValue, theirValue)) {
              ourDict.addEntry(key, theirValue);
              changed = true;
            }
          }
          return changed;
        }
      }
    }
    
    /**
     * Copies identity fields and a copy of the ExtendedInfo; routes are not copied, so callers add
     * them. The target always ends up with a non-null ExtendedInfo.
     */
    public static void copyDevice(Device source, Device target) {
      target.setUuid(source.getUuid());
      target.setFriendlyName(source.getFriendlyName());
      target.setAccountHint(source.getAccountHint());
      target.setFamilyHint(source.getFamilyHint());
      target.setCdsId(source.getCdsId());
      target.setDeviceType(source.getDeviceType());
      target.setExtProtocolVersion(source.getExtProtocolVersion());
      if (source.getExInfo() != null) {
        target.setExInfo(source.getExInfo().copy());
      } else {
        target.setExInfo(new ExtendedInfo());
      }
    }
    
    /**
     * Overwrites each ExtendedInfo field of destination only when the source value is a
     * non-trivial change, then merges the dictionaries. When destination has no ExtendedInfo it
     * takes a copy of source's and returns true without comparing fields.
     */
    public static boolean mergeDevice(Device destination, Device source) {
      boolean changed = false;
      if (destination.getExInfo() == null) {
        if (source.getExInfo() != null) {
          destination.setExInfo(source.getExInfo().copy());
          return true;
        } else {
          // With neither side having one, destination gets an empty ExtendedInfo and the check
          // below returns false.
          destination.setExInfo(new ExtendedInfo());
        }
      }
      
      if (source.getExInfo() == null) {
        return false;
      }
      
      ExtendedInfo ourExinfo = destination.getExInfo();
      ExtendedInfo theirExinfo = source.getExInfo();
      
      if (isChangedString(ourExinfo.getManufacturer(), theirExinfo.getManufacturer())) {
        ourExinfo.setManufacturer(theirExinfo.getManufacturer());
        changed = true;
      }
      
      if (isChangedString(ourExinfo.getModelName(), theirExinfo.getModelName())) {
        ourExinfo.setModelName(theirExinfo.getModelName());
        changed = true;
      }
      
      if (isChangedString(ourExinfo.getSerialNumber(), theirExinfo.getSerialNumber())) {
        ourExinfo.setSerialNumber(theirExinfo.getSerialNumber());
        changed = true;
      }
      
      if (isChangedString(ourExinfo.getOsVersion(), theirExinfo.getOsVersion())) {
        ourExinfo.setOsVersion(theirExinfo.getOsVersion());
        changed = true;
      }
      
      if (isChangedString(ourExinfo.getBrand(), theirExinfo.getBrand())) {
        ourExinfo.setBrand(theirExinfo.getBrand());
        changed = true;
      }
      
      if (isChangedString(ourExinfo.getBuildId(), theirExinfo.getBuildId())) {
        ourExinfo.setBuildId(theirExinfo.getBuildId());
        changed = true;
      }
      
      boolean propsChanged = mergeProperties(ourExinfo, theirExinfo);
      return changed | propsChanged;
    }
    
    /**
     * Builds result from the cached device (first) and the incoming one (second): the uuid always
     * comes from second, and every other field takes second's value only when it is a non-trivial
     * change, else first's.
     */
    public static boolean mergeDevices(
        Device first, Device second, Device result) {
      boolean outerChange = false;
      Device whichName = first;
      Device whichHint = first; 
      Device whichFamilyHint = first;
      Device whichCdsId = first; 
      Device whichType = first;
      Device whichVersion = first;
      
      result.setUuid(second.getUuid());
      
      if (isChangedString(first.getFriendlyName(), second.getFriendlyName())) {
        whichName = second;
        outerChange = true;
      }
      result.setFriendlyName(whichName.getFriendlyName());
      
      // Unlike the other fields, a blank incoming account hint still replaces a set one, since
      // only equality is checked; mergeDiscovery then drops the cloud route for a blank hint.
      if (!StringUtil.equalsOrBothEmpty(
          first.getAccountHint(), second.getAccountHint())) {
        whichHint = second;
        outerChange = true;
      }
      result.setAccountHint(whichHint.getAccountHint());
      
      if (isChangedString(first.getFamilyHint(), second.getFamilyHint())) {
        whichFamilyHint = second;
        outerChange = true;
      }
      result.setFamilyHint(whichFamilyHint.getFamilyHint());

      if (isChangedString(first.getCdsId(), second.getCdsId())) {
        whichCdsId = second;
        outerChange = true;
      }
      result.setCdsId(whichCdsId.getCdsId());

      // Zero from second means no value: first type 3 with second 0 keeps 3, with second 5 takes
      // 5.
      if (isChangedValue(first.getDeviceType(), second.getDeviceType())) {
        whichType = second;
        outerChange = true;
      }
      result.setDeviceType(whichType.getDeviceType());

      if (isChangedValue(first.getExtProtocolVersion(), second.getExtProtocolVersion())) {
        whichVersion = second;
        outerChange = true;
      }
      result.setExtProtocolVersion(whichVersion.getExtProtocolVersion());

      // Relies on first having an ExtendedInfo; cached devices receive one from copyDevice or from
      // this line.
      result.setExInfo(first.getExInfo().copy());
      boolean innerChange = mergeDevice(result, second);
      
      return outerChange | innerChange;
    }
    
    /**
     * For the "inet" transport only, clears the uri to "" and unsets the hardware address on the
     * route; other transports pass through untouched.
     */
    public static void resetInetService(Route ds, String transport) {
      if (transport.equals("inet")) {
        ds.setUri("");
        ds.unsetHardwareAddr();
      }
    }
    
    // true if str1 differs from str2 in a non-trivial way
    public static boolean isChangedString(String str1, String str2) {
      // A blank incoming value never counts as a change, so it cannot clear a stored one; ("a",
      // "b") is true, ("a", "a") and ("a", "") are false.
      return !StringUtil.isBlank(str2)
          && !StringUtil.equalsOrBothEmpty(str1, str2);
    }

    // true if val1 differs from val2 in a non-trivial way
    public static boolean isChangedValue(int val1, int val2) {
      // Example: (3, 0) is false, (3, 5) is true, (3, 3) is false.
      return val2 != 0 && val1 != val2;
    }
    
    /**
     * Addresses are overwritten only by a non-null, different incoming value, whereas ports are
     * copied whenever they differ, whatever the incoming value.
     */
    public static boolean mergeService(Route existing, Route incoming) {
      boolean changed = false;
      if (incoming.ipv4 != null && !incoming.ipv4.equals(existing.ipv4)) {
        existing.ipv4 = incoming.ipv4;
        changed = true;
      }
      if (incoming.ipv6 != null && !incoming.ipv6.equals(existing.ipv6)) {
        existing.ipv6 = incoming.ipv6;
        changed = true;
      }
      if (incoming.getUnsecurePort() != existing.getUnsecurePort()) {
        existing.setUnsecurePort(incoming.getUnsecurePort());
        changed = true;
      }
      if (incoming.getSecurePort() != existing.getSecurePort()) {
        existing.setSecurePort(incoming.getSecurePort());
        changed = true;
      }
      return changed;
    }
    
    /**
     * Expects incomingDevice to carry a route under transport. A transport missing from
     * existingDevice is added as a deep copy, inet-reset, and counts as a change; otherwise the
     * existing route is merged in place.
     */
    public static boolean mergeServiceEntry(
        Device existingDevice, Device incomingDevice, String transport) {
      if (existingDevice.getRoutes() == null 
          || !existingDevice.getRoutes().containsKey(transport)) {
        Route ds = (Route) incomingDevice.getRoutes().get(transport);
        ds = ds.deepCopy();
        resetInetService(ds, transport);
        existingDevice.putToRoutes(transport, ds);
        
        return true;
      } else {
        Route existingRoute =
          (Route) existingDevice.getRoutes().get(transport);
        Route incomingRoute =
          (Route) incomingDevice.getRoutes().get(transport);
        return mergeService(existingRoute, incomingRoute);
      }
    }

    /**
     * Keeps only descriptions that pass isAtMostPriority for the device's priority, keyed by sid;
     * a later description with the same sid replaces an earlier one.
     */
    public static Map filterServices(List incomingServices, int devicePriority) {
      Map services = new HashMap();
      
      for (Iterator iter = incomingServices.iterator(); iter.hasNext(); ) {
        Description service = (Description) iter.next();
        if (WhisperLinkUtil.isAtMostPriority(service, devicePriority)) {
          services.put(service.getSid(), service);
        }
      }
      
      return services;
    }

    /**
     * Null maps count as empty. Found holds keys only in new, lost keys only in old, changed keys
     * in both whose version, security or appData differ. Example: old {A, B}, new {B', C} with B'
     * of another version gives found {C}, lost {A}, changed {B'}. Each map is stored only when
     * non-empty so hasChanges stays false for an identical list.
     */
    public static void diffServices(
        Map oldServices, Map newServices, MergeResult result) {
      Map itemsLost = new HashMap();
      Map itemsFound = new HashMap();
      Map itemsChanged = new HashMap();
      
      if (oldServices != null) {    
        itemsLost.putAll(oldServices);
      }
      if (newServices != null) {
        itemsFound.putAll(newServices);
      }
      
      if (oldServices != null) {
        for (Iterator iter = oldServices.keySet().iterator(); iter.hasNext(); ) {
          String oldKey = (String) iter.next();
          itemsFound.remove(oldKey);
        }
      }
      
      if (newServices != null) {
        for (Iterator iter = newServices.entrySet().iterator(); iter.hasNext(); ) {
          Map.Entry entry = (Map.Entry) iter.next();
          String key = (String) entry.getKey();
          // Removing from itemsLost both marks the key as still present and fetches the old
          // description to compare against.
          Description existing = (Description) itemsLost.remove(key);
          if (existing != null) {
            Description incoming = (Description) entry.getValue();
            if (incoming.getVersion() != existing.getVersion() 
                || incoming.getSecurity() != existing.getSecurity()
                || !StringUtil.equalsOrBothEmpty(incoming.getAppData(), existing.getAppData())) {
              Log.info("DiscoveryManager", "service changed; old=" + existing + " new=" + incoming);
              itemsChanged.put(key, incoming);
            } // else no service change as such
          } // else service was a new item and is tracked in itemsFound above
        }
      }
      
      if (!itemsFound.isEmpty()) {
        result.servicesFound = itemsFound;
      }
      if (!itemsLost.isEmpty()) {
        result.servicesLost = itemsLost;
      }
      if (!itemsChanged.isEmpty()) {
        result.servicesChanged = itemsChanged;
      }
    }
    
    
    // note: removes the serial entry from the device's dictionary
    private static boolean hasTcommSerial(Device device) {
      // The entry is removed whenever the dictionary has entries, whether or not its value is
      // blank; only a non-blank value returns true.
      ExtendedInfo ex = device.getExInfo();
      if (ex != null) {
        Dictionary dict = ex.getDictionary();
        if (dict != null) {
          Map entries = dict.getEntries();
          if (entries != null) {
            String entry = (String) entries.remove("tcommDeviceSerial");
            if (!StringUtil.isBlank(entry)) {
              return true;
            }
          }
        }
      }
      
      return false;
    }
  }
  
  /**
   * Change record for one device. A null collection means no change and its getter returns an
   * empty one instead; result is set only for records that are handed to the listener.
   */
  public static class MergeResult {
    private boolean deviceChanged;
    private List routesChanged = null;
    private Map servicesFound = null;
    private Map servicesLost = null;
    private Map servicesChanged = null;
    private DeviceServices result;
    
    public boolean isDeviceChanged() {
      return deviceChanged;
    }
    
    public List getRoutes() {
      return routesChanged == null ? Collections.EMPTY_LIST : routesChanged;
    }
    
    public Map getServicesFound() {
      return servicesFound == null ? Collections.EMPTY_MAP : servicesFound;
    }
    
    public Map getServicesLost() {
      return servicesLost == null ? Collections.EMPTY_MAP : servicesLost;
    }
    
    public Map getServicesChanged() {
      return servicesChanged == null ? Collections.EMPTY_MAP : servicesChanged;
    }
    
    public boolean hasChanges() {
      return servicesFound != null || servicesLost != null
          || deviceChanged || routesChanged != null || servicesChanged != null;
    }
    
    public DeviceServices getResult() {
      return result;
    }
    
    /**
     * Creates the list on first use, so a null routesChanged keeps meaning no route change.
     */
    private void addRoute(String route) {
      if (routesChanged == null) {
        routesChanged = new ArrayList();
      }
      routesChanged.add(route);
    }
    
    /**
     * Needs result to be set. Service ids are replaced by "<same_as_found>" when the found count
     * equals the device's service count, which compares sizes only.
     */
    public String toString() {
      StringBuffer buf = new StringBuffer("MergeResult");
      buf.append(" uuid=");
      buf.append(result.getDevice().getUuid());
      buf.append(" acct=");
      buf.append(result.getDevice().getAccountHint());
      buf.append(" deviceChanged=");
      buf.append(deviceChanged);
      buf.append(" routesChanged=");
      buf.append(getRoutes());
      buf.append(" svcFound=");
      buf.append(getServicesFound().keySet());
      buf.append(" svcLost=");
      buf.append(getServicesLost().keySet());
      buf.append(" svcs=[");
      if (getServicesFound().size() == result.getServices().size()) {
        buf.append("<same_as_found>]");
      } else {
        for (Iterator iter = result.getServices().iterator(); iter.hasNext(); ) {
          Description service = (Description) iter.next();
          buf.append(service.getSid());
          buf.append(" ");
        }
        buf.append("]");
      }
      buf.append(" svcChanged=");
      buf.append(getServicesChanged().keySet());
      return buf.toString();
    }
  }
  
  /**
   * Cache from device uuid to CacheEntry. mergeLock serialises merges and walks over all entries;
   * entriesLock guards the map for writes and for findDevice, and is always taken after mergeLock.
   */
  private static class ServiceCache {
    private Map entries = new HashMap();
    private final Object entriesLock = new Object();
    
    // ensures that access to mergeDiscovery is atomic
    // and entries/keys are not overwritten if deletion occurs between
    // concurrent calls.
    private final Object mergeLock = new Object();
    
    /**
     * A merged device with its routes, plus its filtered services keyed by sid.
     */
    private static class CacheEntry {
      private Device device;
      private Map services;
      
      CacheEntry(Device device,
          Map services) {
        this.device = device;
        this.services = services;
      }

      public Device getDevice() {
        return device;
      }
      
      public Map getServices() {
        return services;
      }
    }
    
    /**
     * Returns null when nothing changed, and then the cache is left as it was. A new uuid reports
     * every service as found, the device as changed and this transport's route as added. A known
     * uuid diffs services, merges device fields, carries over old routes and merges this
     * transport's route.
     */
    public MergeResult mergeDiscovery(
        DiscoveryAgent discovery,
        Device incoming,
        List incomingServices) {
      MergeResult result = new MergeResult();
      String transport = discovery.getTransportName();
      
      // Filtering reads only the inputs, so it runs before taking mergeLock.
      Map services = MergeUtil.filterServices(
          incomingServices,
          WhisperLinkUtil.getDevicePriority(incoming));
      
      Device mergedDevice = new Device();
 
      synchronized (mergeLock) {
        // mergedDevice takes the incoming uuid, so the entry is replaced under this same key
        // below.
        CacheEntry entry = (CacheEntry) entries.get(incoming.getUuid());
        if (entry == null) {
          MergeUtil.diffServices(null, services, result);
          
          // first time we've seen this device
          // for certain
          result.deviceChanged = true;
          MergeUtil.copyDevice(incoming, mergedDevice);
          result.addRoute(discovery.getTransportName());
          Route ds = (Route) incoming.getRoutes().get(transport);
          ds = ds.deepCopy();
          MergeUtil.resetInetService(ds, transport);
          mergedDevice.putToRoutes(discovery.getTransportName(), ds);
        } else {
          // we have a version of the device already
          // possibly the same or different routes
          MergeUtil.diffServices(entry.getServices(), services, result);
          
          result.deviceChanged = MergeUtil.mergeDevices(entry.getDevice(), incoming, mergedDevice);
          
          // copy all routes we had before and add the route of the incoming transport
          for (Iterator iter = entry.getDevice().getRoutes().entrySet().iterator();
            iter.hasNext(); ) {
            Map.Entry oldRoute = (Map.Entry) iter.next();
            
            // if there's no account hint, then remove the cloud transport
            if (StringUtil.isBlank(mergedDevice.getAccountHint())
                && ((String) oldRoute.getKey()).equals("cloud")) {
              result.addRoute("cloud");
            } else {
              mergedDevice.putToRoutes((String) oldRoute.getKey(), (Route) oldRoute.getValue());
            }
          }

          if (MergeUtil.mergeServiceEntry(mergedDevice, incoming, transport)) {
            result.addRoute(transport);
          }
        }
          
        // A route change alone is enough to store a new entry and report it.
        if (result.hasChanges()) {
          CacheEntry newEntry = new CacheEntry(mergedDevice, services);
          result.result = buildResult(newEntry);
          synchronized (entriesLock) {
            entries.put(mergedDevice.getUuid(), newEntry);
          }
          Log.info("DiscoveryManager",
              "merge() " + discovery.getTransportCode() + " " + result.toString());
        } else {
          Log.info("DiscoveryManager",
              "merge() " + discovery.getTransportCode() + " noChanges uuid=" + incoming.getUuid());
          result = null;
        }
      }
      
      return result;
    }

    /**
     * The device is copied before being handed out, so listeners do not get the cached object;
     * services are added from the entry's map values.
     */
    private DeviceServices buildResult(CacheEntry entry) {
      DeviceServices result = new DeviceServices();
      result.setDevice(entry.getDevice().copy());
      for (Iterator iter = entry.getServices().values().iterator(); iter.hasNext(); ) {
        Description service = (Description) iter.next();
        result.addService(service);
      }
      return result;
    }
    
    /**
     * Holding mergeLock for the whole batch keeps it atomic against other merges and removals;
     * mergeDiscovery takes the same lock again, which Java's reentrant monitors allow.
     */
    public List mergeAll(DiscoveryAgent discovery,
        List devices) {
      List result = new ArrayList();
      
      synchronized (mergeLock) {
        for (Iterator devIter = devices.iterator(); devIter.hasNext(); ) {
          DeviceServices curDevice = (DeviceServices) devIter.next();
          MergeResult mr = mergeDiscovery(discovery, curDevice.getDevice(), curDevice.getServices());
          if (mr != null) {
            result.add(mr);
          }
        }
      }
      
      return result;
    }
    
    // Removes the given transports from every cached device.
    // Returns a result for each device that lost a route.
    public List removeServices(List transports) {
      List result = new ArrayList();
      
      synchronized (mergeLock) {
        synchronized (entriesLock) {
          for (Iterator iter = entries.values().iterator(); iter.hasNext(); ) {
            CacheEntry entry = (CacheEntry) iter.next();
            MergeResult mr = new MergeResult();
            for (Iterator transIter = transports.iterator(); transIter.hasNext(); ) {
              String remove = (String) transIter.next();
              // Routes are removed from the cached device in place and the entry stays cached,
              // services included, even when no routes remain; devices without any listed
              // transport produce no result.
              Route removed = (Route) entry.getDevice().getRoutes().remove(remove);
              if (removed != null) {
                mr.addRoute(remove);
              }
            }
            
            if (mr.routesChanged != null) {
              mr.result = buildResult(entry);
              result.add(mr);
            }
          }
        }
      }
      
      return result;
    }
    
    /**
     * Takes only entriesLock, so a lookup does not wait for a whole batch merge; returns a copy,
     * or null for an unknown uuid.
     */
    public Device findDevice(String uuid) {
      synchronized (entriesLock) {
        CacheEntry entry = (CacheEntry) entries.get(uuid);
        if (entry != null) {
          return entry.getDevice().copy();
        } else {
          return null;
        }
      }
    }
    
    /**
     * Each matching device yields one DeviceServices holding just the description for sid. Map
     * writes happen under mergeLock, so the walk sees a consistent map.
     */
    public List findServices(String sid) {
      List result = new ArrayList();
      
      synchronized (mergeLock) {
        // checks every device in the cache
        for (Iterator iter = entries.values().iterator(); iter.hasNext(); ) {
          CacheEntry entry = (CacheEntry) iter.next();
          if (entry.getServices().containsKey(sid)) {
            List services = new ArrayList(1);
            services.add(entry.getServices().get(sid));
            result.add(new DeviceServices(
                entry.getDevice().copy(), 
                services));
          }
        }
      }
      
      return result;
    }

    /**
     * Every cached device is reported as changed. The cloud route is removed from the cached
     * device in place and reported, and the tcomm serial entry is dropped before the result is
     * built.
     */
    public List snapshotAll() {
      List results = null;
      synchronized (mergeLock) {
        synchronized (entriesLock) {
          results = new ArrayList(entries.size());
          for (Iterator iter = entries.values().iterator(); iter.hasNext(); ) {
            CacheEntry entry = (CacheEntry) iter.next();
            
            MergeResult mr = new MergeResult();
            mr.deviceChanged = true;
            
            Route cloudRoute = (Route) entry.getDevice().getRoutes().remove("cloud");
            if (cloudRoute != null) {
              mr.addRoute("cloud");                 
            }
              
            // called for its side effect of dropping the tcomm serial entry
            if (MergeUtil.hasTcommSerial(entry.getDevice())) {
              
            }
            mr.result = buildResult(entry);
            
            results.add(mr);
          }
        }
      }
      return results;
    }
    
  }

  public DiscoveryResultProcessor(EndpointDiscoveryService listener) {
    this.listener = listener;
  }
  
  /**
   * Wraps one report in a list so it follows the same path as a batch.
   */
  public void processSingle(DiscoveryAgent transport,
      DeviceServices services) {
    List list = new ArrayList();
    list.add(services);
    processResults(transport, list);
  }

  /**
   * Checking the pending list and merging under the same lock keeps onNetworkChanged from marking
   * this transport between the check and the merge; the listener is also called while the lock is
   * held.
   */
  public void processResults(DiscoveryAgent discovery, List results) {
    // don't set a route in the cache if its transport is pending removal
    synchronized (lock) {
      if (!transports.contains(discovery.getTransportName())) {
        List resultSet = cache.mergeAll(discovery, results);
        if (!resultSet.isEmpty()) {
          listener.updateServicesForDevices(resultSet);
        }
      } 
    }
  }
  
  // This method must always be locked.
  private void flushPending() {
    // Strips the pending transports' routes from cached devices; the list is kept, so later
    // reports from those transports are still ignored.
    if (!transports.isEmpty()) {
      List resultSet = cache.removeServices(transports);
      if (!resultSet.isEmpty()) {
        listener.updateServicesForDevices(resultSet);
      }
    }
  }
  
  /**
   * Does not take lock; the cache's entriesLock guards the lookup.
   */
  Device getDevice(String uuid) {
    return cache.findDevice(uuid);
  }

  List getServices(String sid) {
    synchronized (lock) {
      return cache.findServices(sid);
    }
  }
  
  // lock guarding the pending transports and cache updates
  Object getLock() {
    return lock;
  }

  /**
   * Rebuilds the pending list from scratch: when isWifiEthMobile is false both inet and cloud are
   * pending, when only isWifiEth is false inet alone is, and otherwise the list stays empty so
   * every transport is accepted again.
   */
  public void onNetworkChanged(NetworkState nw) {
    Log.debug("DiscoveryManager", "onNetworkEvent: " + nw);
    synchronized (lock) {
      transports.clear();

      if (!nw.isWifiEthMobile()) {
        // Abandon all transports
        transports.add("inet");
        transports.add("cloud");
      } else if (!nw.isWifiEth()) {
        // Abandon the inet transport
        transports.add("inet");
      }

      flushPending();
    }
  }

  public void refreshNetwork() {
    String oldAccount = lastNetwork;
    Device localDevice = WhisperLinkUtil.getLocalDevice(false);
    // suppress resume if accountHint hasn't changed
    if (!StringUtil.equalsOrBothEmpty(oldAccount, lastNetwork = localDevice.getAccountHint())) {
      Collection services = PlatformCoreManager.requireInstance().getServices();
      DiscoveryAgent discoveryAgent = null;
      for (Iterator iter = services.iterator(); iter.hasNext(); ) {
        DiscoveryAgent service = (DiscoveryAgent) iter.next();
        // Only the first platform service whose transport code is "tcomm" is resumed.
        if ("tcomm".equals(service.getTransportCode())) {
          discoveryAgent = service;
          break;
        }
      }
      if (discoveryAgent != null) {
        discoveryAgent.resume();
      }
      
      // Setting the local device and publishing the snapshot under one lock keeps them ordered
      // against merges and removals.
      synchronized (lock) {
        listener.setLocalDevice(localDevice);
        List fresult = cache.snapshotAll();
        if (!fresult.isEmpty()) {
          listener.updateServicesForDevices(fresult);
        }    
      }
    }
  }

  /**
   * Records the current hint without comparing, so a later refreshNetwork acts only if the hint
   * changes again.
   */
  public void resetState() {
    Device localDevice = WhisperLinkUtil.getLocalDevice(false);
    listener.setLocalDevice(localDevice);
    lastNetwork = localDevice.getAccountHint();
    synchronized (lock) {
      // No transports pending removal, so processResults accepts every transport.
      transports.clear();
    }
  }

  /**
   * Marks inet and cloud pending and strips their routes; they stay pending until onNetworkChanged
   * or resetState clears the list, so processResults ignores them meanwhile.
   */
  void stopDiscovery() {
    Log.info("DiscoveryManager", "stop");
    synchronized (lock) {
      transports.clear();
      transports.add("inet");
      transports.add("cloud");
      flushPending();
    }
  }
}
