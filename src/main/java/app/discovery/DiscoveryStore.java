/*
 * Keeps an in-memory map from device uuid to a per-device service record, filled by addService and
 * addListener and read by lookups that filter on enabled state and on device priority. Service
 * lists are hashed by sorting them by service id, hashing their text and keeping at most ten
 * characters, and the hash and services are handed to a provider reached through
 * PlatformCoreManager. A task scheduled in the constructor runs purgeStaleDevices and then
 * saveHash every purgeInterval milliseconds. The methods that read or change the map are
 * synchronized on the store.
 */
package app.discovery;

import app.discovery2.Description;
import app.discovery2.Device;
import app.discovery2.DeviceServices;
import app.platform.ChannelRegistry;
import app.platform.PlatformManager;
import app.util.WhisperLinkUtil;
import app.util.EncryptionUtil;
import app.util.Log;
import app.util.StringUtil;
import app.util.ThreadUtils;
import platform.PlatformCoreManager;
import platform.ServiceSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DiscoveryStore {
    /**
     * Shared by sortServices and hashServices, so both order services the same way, by service id.
     */
    public static ServiceComparator comparator = new ServiceComparator();
    /**
     * Keys are uuid strings and values are DeviceServicesRecord objects; capacity only sizes the
     * initial HashMap and does not limit its growth.
     */
    public final Map deviceRecords;
    /**
     * Not a hard limit: it only decides whether purgeStaleDevices removes anything.
     */
    public final int capacity;
    /**
     * Passed to the provider's setLevel in saveHash.
     */
    public final int snapshotLimit;
    /**
     * Volatile because the scheduled task reads it on another thread, so a value written elsewhere
     * is seen by the next run.
     */
    public volatile long purgeInterval;

    public DiscoveryStore() {
        // Defaults: purge once more than 300 devices are held, a limit of 2000 for saveHash, and
        // an interval of 43200000 ms, which is 12 hours.
        this(300, 2000, 43200000L);
    }

    public DiscoveryStore(int capacity, int snapshotLimit, long purgeInterval) {
        this.capacity = capacity;
        this.snapshotLimit = snapshotLimit;
        this.purgeInterval = purgeInterval;
        this.deviceRecords = new HashMap(capacity);
        // The local device is seeded at construction so fetchLocalServices and clearOtherDevices
        // can always find its record; purgeStaleDevices keeps it, since isAnyEnabled counts the
        // local device as enabled.
        this.deviceRecords.put(WhisperLinkUtil.getLocalUuid(), new DeviceServicesRecord(WhisperLinkUtil.getLocalDevice(true)));
        // The interval is both the initial delay and the period, so with the defaults the first
        // purge runs 12 hours after construction.
        ThreadUtils.scheduleMainThreadTask("DiscoveryStore_purge", new Runnable() {
            @Override
            public void run() {
                // Stop the periodic task once the purge interval has been set to zero
                if (0L == DiscoveryStore.this.purgeInterval)
                    throw new RuntimeException("cancel");
                DiscoveryStore.this.purgeStaleDevices();
                DiscoveryStore.this.saveHash();
            }
        }, this.purgeInterval, this.purgeInterval);
    }

    /**
     * Returns the provider's result for the hash and services, or -1 when there is no platform
     * manager or no provider; saveServiceHash treats -1 as a failed save.
     */
    public static long computeHash(String hash, List services) {
        PlatformManager platformManager = PlatformCoreManager.requireInstance();
        if (platformManager != null) {
            ChannelRegistry provider = platformManager.getService(ServiceSource.class).getProvider();
            if (provider != null) {
                return provider.getDurationMs(hash, services);
            }

            Log.debug("DiscoveryStore", "hash service provider doesn't exist");
        }

        return -1L;
    }

    public static void sortServices(List services) {
        if (services == null) {
            Log.error("DiscoveryStore", "Invalid input null services, can't sort");
        } else {
            Collections.sort(services, comparator);
        }
    }

    /**
     * Null or empty lists are skipped with a warning; the uuid appears only in the log message.
     * Since hashServices sorts in place, the caller's list ends up ordered by service id.
     */
    public static void saveServiceHash(String deviceUuid, List services) {
        if (services != null && !services.isEmpty()) {
            String hash = hashServices(services);
            if (StringUtil.isBlank(hash)) {
                Log.error("DiscoveryStore", "services are not empty, but snapshot hash is empty");
            } else {
                Log.debug("DiscoveryStore", String.format("Adding hash %s for services from device %s", hash, deviceUuid));
                if (computeHash(hash, services) == -1L) {
                    Log.error("DiscoveryStore", "Fail to save hash services pair into database");
                }
            }

        } else {
            Log.warning("DiscoveryStore", "services is in valid, don't save to database");
        }
    }

    /**
     * Builds a new list holding only the services that pass isAtMostPriority for the device's
     * priority; null input gives null, and if no service passes the result is empty, not null.
     */
    public static List filterServices(List services, Device device) {
        if (services == null) {
            return null;
        } else {
            ArrayList filtered = new ArrayList();
            int priority = WhisperLinkUtil.getDevicePriority(device);
            Iterator iterator = services.iterator();

            while(iterator.hasNext()) {
                Description service = (Description)iterator.next();
                if (WhisperLinkUtil.isAtMostPriority(service, priority)) {
                    filtered.add(service);
                }
            }

            return filtered;
        }
    }

    /**
     * Sorts the caller's list in place before hashing, so equal sets of services give the same
     * text and the same hash. A 40-character hash is cut to its first 10 characters, while a
     * 6-character one is kept whole. Null or empty input hashes the empty string and skips the
     * truncation.
     */
    public static String hashServices(List services) {
        if (services != null && !services.isEmpty()) {
            Collections.sort(services, comparator);
            String hash = EncryptionUtil.hashString(services.toString());
            int length = hash.length();
            return hash.substring(0, length > 10 ? 10 : length);
        } else {
            return EncryptionUtil.hashString("");
        }
    }

    /**
     * Only changes an existing record; an unknown device gives false and no record is created or
     * removed.
     */
    public synchronized boolean removeListener(DiscoveryAgent agent, Device device) {
        String uuid = device.getUuid();
        if (this.deviceRecords.containsKey(uuid)) {
            DeviceServicesRecord record = (DeviceServicesRecord)this.deviceRecords.get(uuid);
            return record.disableService(agent);
        } else {
            return false;
        }
    }

    public synchronized boolean removeService(String uuid, String serviceId) {
        // getStore returns null for an unknown uuid, which has no service to remove.
        DeviceServicesRecord record = this.getStore(uuid);
        return record != null && record.removeService(serviceId);
    }

    /**
     * The non-short-circuit | makes enableService run even for a newly created record. The result
     * is true if the record is new or if enableService reported true.
     */
    public synchronized boolean addListener(DiscoveryAgent agent, Device device) {
        String uuid = device.getUuid();
        DeviceServicesRecord record;
        boolean created;
        if ((record = (DeviceServicesRecord)this.deviceRecords.get(uuid)) == null) {
            created = true;
            record = new DeviceServicesRecord(device);
            this.deviceRecords.put(uuid, record);
        } else {
            created = false;
        }

        return record.enableService(agent, device) | created;
    }

    /**
     * A blank service id is rejected before any record is created; an unknown device gets a new
     * record already holding this service, which counts as a change.
     */
    public synchronized boolean addService(Description service, Device device) {
        String uuid = device.getUuid();
        if (StringUtil.isBlank(service.getSid())) {
            Log.warning("DiscoveryStore", "Empty service id from " + uuid + " is not supported");
            return false;
        } else {
            DeviceServicesRecord record;
            if (this.deviceRecords.containsKey(uuid)) {
                record = (DeviceServicesRecord)this.deviceRecords.get(uuid);
                return record.addService(service);
            } else {
                record = new DeviceServicesRecord(device, service);
                this.deviceRecords.put(uuid, record);
                return true;
            }
        }
    }

    /**
     * Saves the local services' hash and services to the provider on every call, then returns the
     * same list, which saveServiceHash has left sorted.
     */
    public List getLocalServices() {
        Device localDevice = WhisperLinkUtil.getLocalDevice(false);
        List services = this.fetchLocalServices();
        saveServiceHash(localDevice.getUuid(), services);
        return services;
    }

    /**
     * The local record is taken out before the map is cleared and then put back, so only the local
     * entry survives.
     */
    public synchronized void clearOtherDevices() {
        String localUuid = WhisperLinkUtil.getLocalUuid();
        DeviceServicesRecord localRecord = (DeviceServicesRecord)this.deviceRecords.remove(localUuid);
        this.deviceRecords.clear();
        this.deviceRecords.put(localUuid, localRecord);
    }

    /**
     * Only entries for which getActiveDevice returns a device are included, and each device's
     * services are narrowed by filterServices to its priority.
     */
    public synchronized List getDeviceServices() {
        ArrayList result = new ArrayList();
        Iterator iterator = this.deviceRecords.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            Device device = this.getActiveDevice(entry);
            if (device != null) {
                List services = ((DeviceServicesRecord)entry.getValue()).listAllServices();
                result.add(new DeviceServices(device, filterServices(services, device)));
            }
        }

        return result;
    }

    /**
     * The local uuid is answered with a fresh local device without looking at the map. For other
     * devices, activeOnly true with no enabled service gives null, while activeOnly false always
     * asks the record.
     */
    public synchronized Device getDevice(String uuid, boolean activeOnly) {
        if (StringUtil.isBlank(uuid)) {
            return null;
        } else if (uuid.equals(WhisperLinkUtil.getLocalUuid())) {
            return WhisperLinkUtil.getLocalDevice(true);
        } else {
            DeviceServicesRecord record;
            return (record = this.getStore(uuid)) == null ? null : ((activeOnly && record.isAnyEnabled() || !activeOnly) ? record.getRecord(activeOnly) : null);
        }
    }

    /**
     * Applies the same rules as getDevice to one map entry; a blank key or a null record gives
     * null.
     */
    public synchronized Device getDeviceFromEntry(Map.Entry entry, boolean activeOnly) {
        if (entry == null) {
            return null;
        } else {
            String uuid;
            DeviceServicesRecord record;
            if (!StringUtil.isBlank(uuid = (String)entry.getKey()) && (record = (DeviceServicesRecord)entry.getValue()) != null) {
                return WhisperLinkUtil.getLocalUuid().equals(uuid) ? WhisperLinkUtil.getLocalDevice(true) : (activeOnly && record.isAnyEnabled() || !activeOnly) ? record.getRecord(activeOnly) : null;
            } else {
                return null;
            }
        }
    }

    public synchronized DeviceServicesRecord getStore(String uuid) {
        return (DeviceServicesRecord)this.deviceRecords.get(uuid);
    }

    /**
     * The list is presized to the map, and entries for which getDeviceFromEntry gives null are
     * left out.
     */
    public synchronized List getDevices(boolean activeOnly) {
        ArrayList devices = new ArrayList(this.deviceRecords.size());
        Iterator iterator = this.deviceRecords.entrySet().iterator();

        while(iterator.hasNext()) {
            Device device = this.getDeviceFromEntry((Map.Entry)iterator.next(), activeOnly);
            if (device != null) {
                devices.add(device);
            }
        }

        return devices;
    }

    /**
     * Unlike getDeviceServices, every record is included, with no active check and no priority
     * filter.
     */
    public synchronized List getAllDeviceServices() {
        ArrayList result = new ArrayList();
        Iterator iterator = this.deviceRecords.values().iterator();

        while(iterator.hasNext()) {
            DeviceServicesRecord record = (DeviceServicesRecord)iterator.next();
            result.add(new DeviceServices(record.mergeRoutes(), record.listAllServices()));
        }

        return result;
    }

    /**
     * The local uuid gets no special case here. A blank serviceId matches every record that yields
     * a device; otherwise the service must come back from getServiceIfEnabled and pass the
     * device's priority check.
     */
    public synchronized List getDevicesByService(String serviceId, boolean activeOnly) {
        ArrayList devices = new ArrayList();
        Iterator iterator = this.deviceRecords.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            DeviceServicesRecord record = (DeviceServicesRecord)entry.getValue();
            Device device;
            if ((device = record.getRecord(activeOnly)) != null) {
                if (StringUtil.isBlank(serviceId)) {
                    devices.add(device);
                } else {
                    Description service;
                    if ((service = record.getServiceIfEnabled(activeOnly, serviceId)) != null && WhisperLinkUtil.isAtMostPriority(service, WhisperLinkUtil.getDevicePriority(device))) {
                        devices.add(device);
                    }
                }
            }
        }

        return devices;
    }

    /**
     * Blank or unknown uuids give null; otherwise the device comes from the record's
     * getFilteredRecord.
     */
    public synchronized Device getDeviceInfo(String uuid) {
        if (StringUtil.isBlank(uuid)) {
            return null;
        } else {
            DeviceServicesRecord record;
            return (record = this.getStore(uuid)) != null ? record.getFilteredRecord() : null;
        }
    }

    public synchronized Device getActiveDevice(Map.Entry entry) {
        return this.getDeviceFromEntry(entry, true);
    }

    /**
     * Gives null for an unknown uuid or for a device with no enabled service, even when the record
     * holds that service.
     */
    public synchronized Description getService(String uuid, String serviceId) {
        DeviceServicesRecord record;
        return (record = this.getStore(uuid)) == null ? null : (!record.isAnyEnabled() ? null : record.getService(serviceId));
    }

    public synchronized String computeLocalHash() {
        return hashServices(this.fetchLocalServices());
    }

    /**
     * Depends on the local record that the constructor puts in the map and that clearOtherDevices
     * puts back.
     */
    public synchronized List fetchLocalServices() {
        return this.getStore(WhisperLinkUtil.getLocalUuid()).listServices(true);
    }

    /**
     * An unknown uuid gives an empty list instead of null.
     */
    public synchronized List getServices(String uuid) {
        DeviceServicesRecord record;
        return (record = this.getStore(uuid)) != null ? record.listAllServices() : Collections.emptyList();
    }

    /**
     * A blank hash, a missing platform manager or provider, or a null answer from the provider
     * each give an empty list.
     */
    public List getServicesByHash(String hash) {
        if (StringUtil.isBlank(hash)) {
            return Collections.emptyList();
        } else {
            PlatformManager platformManager = PlatformCoreManager.requireInstance();
            if (platformManager != null) {
                ChannelRegistry provider = platformManager.getService(ServiceSource.class).getProvider();
                if (provider != null) {
                    List services;
                    if ((services = provider.getSettings(hash)) != null) {
                        return services;
                    }
                }
            }

            return Collections.emptyList();
        }
    }

    /**
     * Gives false when there is no platform manager or no provider.
     */
    public boolean hasHash(String hash) {
        PlatformManager platformManager = PlatformCoreManager.requireInstance();
        if (platformManager != null) {
            ChannelRegistry provider = platformManager.getService(ServiceSource.class).getProvider();
            if (provider != null) {
                return provider.isAllowed(hash);
            }

            Log.debug("DiscoveryStore", "hash service provider doesn't exist");
        }

        return false;
    }

    /**
     * Does nothing when there is no platform manager or no provider; the scheduled task calls it
     * after every purge.
     */
    public final void saveHash() {
        PlatformManager platformManager = PlatformCoreManager.requireInstance();
        if (platformManager != null) {
            ChannelRegistry provider = platformManager.getService(ServiceSource.class).getProvider();
            if (provider != null) {
                provider.setLevel(this.snapshotLimit);
            }
        }

    }

    // Once over capacity, drops devices that have no enabled service
    public synchronized void purgeStaleDevices() {
        // With the default capacity of 300, a map of 301 records is scanned and each record with
        // no enabled service is removed; if every record still has an enabled service, the map
        // stays above capacity.
        if (this.deviceRecords.size() > this.capacity) {
            Iterator iterator = this.deviceRecords.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                DeviceServicesRecord record;
                if ((record = (DeviceServicesRecord)entry.getValue()) != null && !record.isAnyEnabled()) {
                    // Removing through the iterator avoids a ConcurrentModificationException
                    // during the loop.
                    iterator.remove();
                }
            }

        }
    }

    /**
     * Orders services by their service id string; compare casts both arguments, so non-Description
     * elements throw ClassCastException.
     */
    public static class ServiceComparator implements Comparator {
        public int compareById(Description first, Description second) {
            return first.getSid().compareTo(second.getSid());
        }

        @Override
        public int compare(Object first, Object second) {
            return this.compareById((Description)first, (Description)second);
        }
    }

    /** A local service was registered: the local services' hash is saved anew. */
    public void onServiceRegistered() {
        // The returned list is discarded; the call is made so that getLocalServices saves the
        // local hash again.
        getLocalServices();
    }
}
