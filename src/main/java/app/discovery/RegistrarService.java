/*
 * Keeps the registry of services on this node and answers discovery queries from a DiscoveryStore.
 * It relays explorer events to registered listener callbacks and starts startable services on
 * demand. The constructor builds a ServiceDiffBuffer, a DiscoveryStore and a
 * CallbackConnectionCache. It also builds an EndpointDiscoveryService and a DiscoveryManager, and
 * the manager receives both this service and the tracker. Services reach startableServices through
 * addServicesForAnnouncement, and a caller of startAndWait blocks on the stored entry until
 * registerService records the sid in registeredServices and calls notifyAll on that same entry.
 * announceDiscovery does nothing until start has run, and stop clears registrations, the announcer
 * and the listener connections.
 */
package app.discovery;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.transport.TTransportException;

import app.discovery2.ConnectionInfo;
import app.discovery2.Description;
import app.discovery2.DescriptionFilter;
import app.discovery2.Device;
import app.discovery2.DeviceCallback;
import app.discovery2.DiscoveryMessages;
import app.discovery2.WhisperlinkServiceProcessor;
import app.discovery2.ServicesUpdateListener;
import app.discovery2.EncryptionType;
import app.discovery2.Visibility;
import app.discovery2.WhisperlinkService;

import app.transport.InMemoryTransport;
import app.transport.InternalChannelFactory;
import app.transport.SecureSupport;
import app.transport.TransportManager;
import app.transport.WhisperLinkTransport;

import app.util.Connection;
import app.util.WhisperLinkUtil;
import app.util.FlagUtils;
import app.util.Log;
import app.util.NetworkState;
import app.io.Transport;
import app.util.SimpleRoute;
import app.util.StringUtil;
import app.util.ThreadUtils;

import security.SecurityChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import platform.BaseSystemService;
import platform.PlatformCoreManager;

import calbedor.server.TransportServer;

import app.platform.PlatformManager;

import access.PackageFilter;

public class RegistrarService extends BaseSystemService implements WhisperlinkService {
    /**
     * Holds the set of announced local services. addService and flushServices return true when the
     * set changed, and the caller then posts a re-announce; stop resets it.
     */
    public ServiceDiffBuffer announcer;
    /**
     * Maps device uuids to service descriptions. addToStore puts local entries under the local
     * device, and removeFromStore takes them out again.
     */
    public DiscoveryStore serviceStore;
    /**
     * Built once in the static initializer and handed out by createService.
     */
    public static Description registrarDescription;
    /**
     * A hidden version-1 description that createCallbackService copies for each callback sid, so
     * the template itself is never changed there.
     */
    public static Description serviceTemplate;
    /**
     * Maps a sid to the exporter entry put there by filterStartableServices. registerService,
     * startAndWait, getAppId and isStartable read it, and startAndWait also uses the entry as the
     * monitor it waits on.
     */
    public Map startableServices;
    /**
     * Maps an exporter id to its ExporterInfo, filled by indexServices; nothing in this class
     * reads it back.
     */
    public Map discoveryServices;
    /**
     * Sids added by registerStartableService. validateRegistration refuses these names, and
     * deregisterService leaves them alone.
     */
    public Map systemServices;
    /**
     * Non-startable descriptions registered by clients through registerService.
     * getServicesByDevice adds them to the local device's list.
     */
    public Map externalServices;
    /**
     * Maps a sid to its RegisteredService. An entry for a sid is the signal that startAndWait
     * waits for, and resolveTransport and getAppId look services up here.
     */
    public Map registeredServices;
    /**
     * A plain HashSet, so every read and write is made under a lock on the set itself. It marks
     * sids whose launch has been triggered but has not yet finished.
     */
    public Set servicesStarting;
    /**
     * Built from getListenerTypes, so the cache knows the callback types before any listener is
     * added.
     */
    public CallbackConnectionCache listeners;
    public EndpointDiscoveryService discoveryTracker;
    public static final Set networkTypes;
    public DiscoveryManager discoveryManager;
    public static DiscoveryMessages.CallbackClient.CallbackFactory callbackFactory;
    /**
     * Set by start and cleared by stop. announceDiscovery reads it, under the instance lock, to
     * decide whether to re-announce.
     */
    public boolean started;
    /**
     * Static, so every instance draws callback sids from one sequence. nextSerialNumber advances
     * it under the callbackFactory lock.
     */
    public static volatile long serialCounter;
    /**
     * Version number reported by buildServiceInfo. It goes up by one each time the local device
     * differs from the one stored by the previous call.
     */
    public int deviceChangeCount;
    /**
     * The local device seen by the previous buildServiceInfo call; it stays null until the first
     * call.
     */
    public Device localDevice;

    public RegistrarService() {
        super();
        announcer = new ServiceDiffBuffer();
        serviceStore = new DiscoveryStore();
        startableServices = new ConcurrentHashMap();
        discoveryServices = new ConcurrentHashMap();
        systemServices = new ConcurrentHashMap();
        externalServices = new ConcurrentHashMap();
        registeredServices = new ConcurrentHashMap();
        servicesStarting = new HashSet();
        // getListenerTypes is called from the constructor, so an override runs before the
        // subclass's own fields are set.
        listeners = new CallbackConnectionCache(getListenerTypes());
        // The tracker must exist before the manager, because the DiscoveryManager constructor
        // receives it.
        discoveryTracker = new EndpointDiscoveryService(this, listeners);
        discoveryManager = new DiscoveryManager(this, discoveryTracker);
        started = false;
        deviceChangeCount = 0;
        localDevice = null;
    }

    static {
        // networkTypes and callbackFactory must exist before initDefaults and initNetworkTypes run.
        networkTypes = new HashSet();
        // Nothing is assigned to callbackFactory after this, so the object nextSerialNumber locks
        // on is the same for the whole run.
        callbackFactory = new DiscoveryMessages.CallbackClient.CallbackFactory();
        serialCounter = 0L;
        initDefaults();
        initNetworkTypes();
    }

    /**
     * Fills the set of route types that shouldNotifyCallback checks for prefixed sids: a device
     * with an inet or cloud route is not notified of removals.
     */
    public static void initNetworkTypes() {
        networkTypes.add("inet");
        networkTypes.add("cloud");
    }

    /**
     * Built once per class load, so the template's hidden access level and version 1 apply to
     * every callback service created afterwards.
     */
    public static void initDefaults() {
        registrarDescription = WhisperLinkUtil.createRegistrarDescription();
        serviceTemplate = new Description();
        serviceTemplate.accessLevel = Visibility.HIDDEN.getValue();
        serviceTemplate.version = 1;
    }

    @Override
    public List getFilteredServices(DescriptionFilter filter) throws TException {
        // A filter without a device is rejected, because the lookup is keyed by the device uuid.
        Device device = filter.getDevice();
        if (device == null) {
            throw new TException("Device cannot be null");
        }
        // The list holds at most the one matching service and is empty when the store has none, so
        // callers never get null.
        List services = new ArrayList(1);
        String deviceUuid = device.getUuid();
        Description service = serviceStore.getService(deviceUuid, filter.getSid());
        if (service != null) {
            services.add(service);
        } else {
            Log.debug("RegistrarService", "service can't be found on device=" + deviceUuid + ", sid=" + filter.getSid());
        }
        return services;
    }

    public DiscoveryStore getServiceStore() {
        return serviceStore;
    }

    @Override
    public void deregisterCallback(DeviceCallback callback) {
        removeCallback(callback.callbackService.sid);
    }

    public EndpointDiscoveryService getDiscoveryTracker() {
        return discoveryTracker;
    }

    @Override
    public void addRegistrarListener(DeviceCallback callback) {
        addListener(DiscoveryMessages.class, callback);
    }

    /**
     * Returns null when the sid is not registered or no internal channel factory can be found.
     * Otherwise it returns a client transport whose kind depends on the service's security value
     * and on the kind of transport the factory returns.
     */
    public Transport resolveTransport(String sid, int level) {
        RegisteredService registeredService = (RegisteredService) registeredServices.get(sid);
        if (registeredService == null) {
            Log.error("RegistrarService", "Service Id is not registered :" + sid);
            return null;
        }
        InternalChannelFactory factory = null;
        // A service whose app ids include the current platform implementation name first tries
        // that platform's factory.
        if (registeredService.isLocal) {
            String platformName = PlatformManager.getCurrentInstance().getImplementationName();
            factory = TransportManager.getInstance().getInternalFactory(platformName);
            if (factory == null) {
                factory = null;
            }
        }
        // Non-local services, and local ones whose platform has no factory, fall back to the
        // factories keyed by the app ids.
        if (factory == null) {
            // the last listed app id that has a factory decides it
            for (String appId : (List<String>) registeredService.appIds) {
                InternalChannelFactory appFactory = TransportManager.getInstance().getInternalFactory(appId);
                if (appFactory != null) {
                    factory = appFactory;
                }
            }
        }
        if (factory == null) {
            Log.error("RegistrarService", "No internal channel for :" + sid);
            return null;
        }
        Log.debug("RegistrarService", "Obtained internal channel :" + factory.getId());
        // Internal-encryption security values get an encrypted client transport, and all others
        // get a plain one, both on channel 0.
        Transport createEncryptedClientTransport = WhisperLinkUtil.isInternalEncryptionType(registeredService.description.getSecurity()) ? factory.createEncryptedClientTransport(sid, 0) : factory.createClientTransport(sid, 0);
        // A null or in-memory transport is returned as it is. Only other transports are wrapped
        // below.
        if (createEncryptedClientTransport == null || (createEncryptedClientTransport instanceof InMemoryTransport)) {
            return createEncryptedClientTransport;
        }
        Log.debug("RegistrarService", "Wrapping internal transport for: " + registeredService.description);
        boolean isPassthroughType = WhisperLinkUtil.isPassthroughType(registeredService.description.getSecurity());
        boolean hasService = PlatformManager.getCurrentInstance().hasService(SecureSupport.class);
        if (isPassthroughType && hasService) {
            SecurityChecker.verify(PlatformManager.getCurrentInstance().getService(SecureSupport.class));
            throw null;
        }
        // Any other transport is wrapped in a WhisperLinkTransport before it is handed back.
        return new WhisperLinkTransport(createEncryptedClientTransport, null, null, true, null, null, null, null, true);
    }

    @Override
    public List getServicesByDevice(Device deviceDescriptor) {
        // Results for a remote device are trimmed by DiscoveryStore.filterServices. The local
        // device's results instead get every client-registered external service added.
        List services = serviceStore.getServices(deviceDescriptor.getUuid());
        if (!WhisperLinkUtil.isLocalDevice(deviceDescriptor)) {
            return DiscoveryStore.filterServices(services, deviceDescriptor);
        }
        services.addAll(externalServices.values());
        return services;
    }

    /**
     * Never returns null: an unknown name gives a new description whose sid is SERVICE_UNKNOWN, so
     * callers can check the sid instead.
     */
    public Description getServiceDescription(String name) {
        Description service = serviceStore.getService(WhisperLinkUtil.getLocalUuid(), name);
        if (service == null) {
            service = new Description();
            service.sid = "SERVICE_UNKNOWN";
        }
        return service;
    }

    /**
     * Posts the work to the main thread, so the caller doesn't block on the instance lock that
     * announceDiscovery takes.
     */
    public final void scheduleReAnnounce(final boolean ignorePreviousAnnouncement) {
        ThreadUtils.postToMainThread("RegistrarService_reAnnounce", new Runnable() {

            public void run() {
                announceDiscovery(ignorePreviousAnnouncement);
            }
        });
    }

    /**
     * Holds the instance lock while it walks every callback registered for type c and hands each
     * to the connection cache with the same ConnectionCallback.
     */
    public synchronized void invokeCallbacks(Class c, TServiceClientFactory clientFactory, Connection.ConnectionCallback connectionCallback) {
        Set callbacksByType = listeners.getCallbacksByType(c);
        Log.debug("RegistrarService", "Invoke callback, number of callbacks=" + callbacksByType.size());
        Iterator it = callbacksByType.iterator();
        while (it.hasNext()) {
            listeners.invokeCallback((DeviceCallback) it.next(), connectionCallback);
        }
    }

    /**
     * Like invokeCallbacks, but asks shouldNotifyCallback about each callback with the event's
     * device uuid and sid, and only logs the ones it rejects.
     */
    public final synchronized void invokeCallbacksFiltered(Class c, TServiceClientFactory clientFactory, Connection.ConnectionCallback connectionCallback, String uuid, String sid) {
        Iterator it = listeners.getCallbacksByType(c).iterator();
        while (it.hasNext()) {
            DeviceCallback deviceCallback = (DeviceCallback) it.next();
            if (!shouldNotifyCallback(deviceCallback, uuid, sid)) {
                Log.debug("RegistrarService", "Registrar callback skipped, callback=" + WhisperLinkUtil.describeDeviceCallback(deviceCallback) + " for device :" + uuid);
            } else {
                listeners.invokeCallback(deviceCallback, connectionCallback);
            }
        }
    }

    @Override
    public Object getHandle() {
        return this;
    }

    /**
     * A null device or description is logged with a placeholder for the missing part, and no
     * listener is contacted.
     */
    public final void invokeServiceAddedCallback(final Device device, final Description description, final String transportCode) {
        if (device == null || description == null) {
            String nullDevice = device == null ? "nullDevice" : device.uuid;
            String nullDescription = description == null ? "nullDescription" : description.sid;
            Log.error("RegistrarService", "Invalid service input for invokeServiceAddedCallback. localDevice: " + nullDevice + ", description : " + nullDescription);
            return;
        }
        Log.event("RegistrarService", "RegistrarCallBack_ServiceAdded", "Perf Logging", Log.LogHandler.Phase.START);
        // The added notice goes to every DiscoveryMessages listener without the route filter.
        // notifyServiceAdded applies the priority check before calling this.
        invokeCallbacks(DiscoveryMessages.class, callbackFactory, new Connection.ConnectionCallback() {
            public void invoke(DiscoveryMessages.CallbackListener callbackListener) throws TException {
                callbackListener.serviceAdded(device, description, transportCode);
            }

            @Override
            public void onSuccess(Object client) throws TException {
                invoke((DiscoveryMessages.CallbackListener) client);
            }

            @Override
            public void onFailure(int error) {
                Log.error("RegistrarService", "Failed to connect to service added callback: " + error);
            }
        });
    }

    /**
     * Same null guard as the added case. Removals, though, pass through invokeCallbacksFiltered,
     * so prefixed sids are checked against the device's routes.
     */
    public final void invokeServiceRemovedCallback(final Device device, final Description description, final String transportCode) {
        if (device == null || description == null) {
            String nullDevice = device == null ? "nullDevice" : device.uuid;
            String nullDescription = description == null ? "nullDescription" : description.sid;
            Log.error("RegistrarService", "Invalid service input for invokeServiceRemovedCallback. device: " + nullDevice + ", description : " + nullDescription);
            return;
        }
        Log.event("RegistrarService", "RegistrarCallBack_ServiceRemoved", "Perf Logging", Log.LogHandler.Phase.START);
        invokeCallbacksFiltered(DiscoveryMessages.class, callbackFactory, new Connection.ConnectionCallback() {
            public void invoke(DiscoveryMessages.CallbackListener callbackListener) throws TException {
                callbackListener.serviceRemoved(device, description, transportCode);
            }

            @Override
            public void onSuccess(Object client) throws TException {
                invoke((DiscoveryMessages.CallbackListener) client);
            }

            @Override
            public void onFailure(int error) {
                Log.error("RegistrarService", "Failed to connect to service removed callback: " + error);
            }
        }, device.getUuid(), description.getSid());
    }

    /**
     * True for sids that start with the fixed prefix. shouldNotifyCallback uses it to choose which
     * removal notices get the route check.
     */
    public boolean isAmazonService(String sid) {
        return sid.startsWith("amzn.aiv");
    }

    @Override
    public void deregisterDataExporter(Description description) {
        RegistrarStore.getInstance().removeDataExporter(description);
    }

    /**
     * Returns false when the platform has no PackageFilter, so a service that needs the check is
     * then treated as invalid.
     */
    public final boolean isAllowedPackage(String packageName) {
        PackageFilter packageFilter = PlatformCoreManager.requireInstance().getService(PackageFilter.class);
        return packageFilter != null && packageFilter.isAllowed(packageName);
    }

    @Override
    public List getAllServices() {
        return serviceStore.getAllDeviceServices();
    }

    // a device reachable over one of the given route types is not allowed
    public boolean isDeviceAllowed(String uuid, Set types) {
        // A failed lookup is logged and treated like a missing device, which is allowed below.
        Device device;
        try {
            device = discoveryManager.findDevice(uuid);
        } catch (TException e) {
            Log.warning("RegistrarService", "Exception when attempting to get the latest device and invoke hacked callback :" + e.getMessage());
            device = null;
        }
        // A missing device, or one with no routes, is allowed. For example, routes {inet, bt}
        // checked against {inet, cloud} give false.
        boolean isEmpty = device == null || device.getRoutesSize() == 0;
        if (isEmpty) {
            return true;
        }
        for (String routeType : (Set<String>) device.getRoutes().keySet()) {
            if (types.contains(routeType)) {
                return false;
            }
        }
        return true;
    }

    public final boolean isStartable(Description description) {
        return startableServices.containsKey(description.getSid());
    }

    @Override
    public synchronized void start() {
        // The flag is set before the explorers start, so an announceDiscovery that runs later in
        // this lifecycle will re-announce.
        started = true;
        discoveryManager.startExplorers();
    }

    public final boolean isSystemService(Description description) {
        return systemServices.containsKey(description.getSid());
    }

    /**
     * Only descriptors whose access level carries every bit of the flag checked by
     * requiresLocalAccess must come from a package the PackageFilter allows; all others pass.
     */
    public final boolean isValidService(ExporterDescriptor exporterDescriptor) {
        if (requiresLocalAccess(exporterDescriptor.getDescriptor())) {
            return isAllowedPackage(exporterDescriptor.getPackageName());
        }
        return true;
    }

    public void handleDeviceEvent(NetworkState event) {
        discoveryManager.onNetworkEvent(event);
    }

    @Override
    public void registerDataExporter(Description description, List data) {
        RegistrarStore.getInstance().associateExporter(description, data);
    }

    /**
     * Synchronized with start and stop, so the started flag it reads can't change partway through
     * an announce.
     */
    public synchronized void announceDiscovery(boolean ignorePreviousAnnouncement) {
        Log.debug("RegistrarService", "announce discovery records: started=" + started + ",force=" + ignorePreviousAnnouncement);
        if (started) {
            discoveryManager.reAnnounceDiscoveryRecords(ignorePreviousAnnouncement);
        }
    }

    @Override
    public List getLocalRegisteredServices() {
        return serviceStore.fetchLocalServices();
    }

    /**
     * Replaces any earlier record for the same sid. isLocal is true when one of the app ids equals
     * the platform implementation name, which resolveTransport later relies on.
     */
    public final void registerServiceRecord(List appIds, Description description, String pkg) {
        Log.info("RegistrarService", String.format("Registering service %s from package %s", description.getSid(), pkg));
        registeredServices.put(description.getSid(), new RegisteredService(description, appIds, containsLocalPackage(appIds), pkg));
    }

    /**
     * System services are put in the store and in systemServices and recorded under the platform
     * name as their package. After this, clients can neither take the sid nor deregister it.
     */
    public void registerStartableService(Description description, List appIds) {
        // A true result means the announced set changed, and a re-announce is posted.
        if (announcer.addService(description)) {
            Log.error("RegistrarService", "The code should never reach here, please file a bug");
            scheduleReAnnounce(false);
        }
        addToStore(description);
        systemServices.put(description.getSid(), description);
        registerServiceRecord(appIds, description, PlatformCoreManager.requireInstance().getPlatformName());
    }

    @Override
    public ConnectionInfo getConnectionInfo(String uuid) throws TException {
        // API level 1 resolves the destination through the DiscoveryStore; getConnectionInfo2 uses
        // the discovery manager's result processor instead.
        return buildServiceInfo(uuid, TransportManager.ApiLevel.API_LEVEL1);
    }

    /**
     * The class argument isn't used. The callback is removed from the connection cache whatever
     * its type, and an IllegalArgumentException is only logged.
     */
    public void removeListener(Class c, DeviceCallback deviceCallback) {
        try {
            listeners.removeCallbackConnection(deviceCallback);
        } catch (IllegalArgumentException e) {
            Log.warning("RegistrarService", "Illegal remove listener argument: " + WhisperLinkUtil.describeDeviceCallback(deviceCallback) + " Reason:" + e.getMessage());
        }
    }

    @Override
    public List getDevicesAndAllExplorerRoutes() {
        return serviceStore.getDeviceServices();
    }

    public void removeCallbacksForApp(String id) {
        Log.info("RegistrarService", "Removing all callbacks for app=" + id);
        // Removes the listener connections for the app. cleanupCallbacks, called just before it in
        // whisperlinkConsumerInit, handles the registrations.
        listeners.removeDeviceCallbacks(id);
    }

    public final void removeFromStore(String sid) {
        // Removes only the local device's entry. Entries that other devices hold for the same sid
        // stay.
        serviceStore.removeService(WhisperLinkUtil.getLocalUuid(), sid);
    }

    public final boolean requiresLocalAccess(Description description) {
        // True only when every bit of the checked flag is set in the access level.
        return FlagUtils.containsAll(description.getAccessLevel(), Visibility.AMAZON);
    }

    public void onDiscoverableComplete(final DiscoveryAgent explorer) {
        // The tracker is told that the search finished before any listener gets searchComplete for
        // the same transport code.
        discoveryTracker.onSearchComplete(explorer.getTransportCode());
        invokeCallbacks(DiscoveryMessages.class, callbackFactory, new Connection.ConnectionCallback() {
            public void invoke(DiscoveryMessages.CallbackListener callbackListener) throws TException {
                callbackListener.searchComplete(explorer.getTransportCode());
            }

            @Override
            public void onSuccess(Object client) throws TException {
                invoke((DiscoveryMessages.CallbackListener) client);
            }

            @Override
            public void onFailure(int error) {
                Log.error("RegistrarService", "Failed to connect to discoverable complete callback: " + error);
            }
        });
    }

    @Override
    public void removeRegistrarListener(DeviceCallback deviceCallback) {
        removeListener(DiscoveryMessages.class, deviceCallback);
    }

    /**
     * Exact string match against the platform implementation name. An empty list gives false.
     */
    public final boolean containsLocalPackage(List appIds) {
        String implementationName = PlatformManager.getCurrentInstance().getImplementationName();
        Iterator it = appIds.iterator();
        while (it.hasNext()) {
            if (((String) it.next()).equals(implementationName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void searchAll(Description description, List explorerIds, boolean forceSearch) throws TException {
        try {
            discoveryManager.startSearch(description, explorerIds, forceSearch);
        } catch (IllegalStateException e) {
            // When no explorer list is given (a full search), a failure on one explorer is only
            // logged. An explicit explorer list turns the same failure into an TException.
            if (explorerIds != null) {
                throw new TException("Search for all devices on explorers failed", e);
            }
            Log.info("RegistrarService", "Full search on SearchAll that ran into a problem on an individual explorer: " + e.getMessage());
        }
    }

    public void notifyServiceAdded(DiscoveryAgent discoveryAgent, Description description, Device device) {
        // The serviceAdded notice is sent only when the description passes the priority check
        // against the device's priority; otherwise it is logged and dropped.
        if (WhisperLinkUtil.isAtMostPriority(description, WhisperLinkUtil.getDevicePriority(device))) {
            invokeServiceAddedCallback(device, description, discoveryAgent.getTransportCode());
        } else {
            Log.debug("RegistrarService", "Service :" + description + ": from device :" + WhisperLinkUtil.summarizeDevice(device) + " to be accessed from this device. Skipping serviceAdded callback");
        }
    }

    @Override
    public DeviceCallback registerCallback(String serviceId, String callbackKey, int accessLevel, short version, int security) {
        // The callback service lists one channel, the callback key, and resolveTransport looks up
        // an internal factory for that value.
        List channels = new ArrayList();
        channels.add(callbackKey);
        Description callbackService = createCallbackService(serviceId, accessLevel, version, security);
        // The record is made under the caller's app id. Since the sid starts with the callback
        // prefix, validateRegistration would refuse it through registerService.
        registerServiceRecord(channels, callbackService, getCurrentAppId());
        addToStore(callbackService);
        // The returned callback is bound to the local device, the new service and the given
        // channel id.
        DeviceCallback deviceCallback = new DeviceCallback(WhisperLinkUtil.getLocalDevice(true), callbackService);
        deviceCallback.setCommChannelId(callbackKey);
        return deviceCallback;
    }

    public void notifyServiceLost(DiscoveryAgent explorer, Description description, Device device) {
        // Every null argument is named in one log line before the call is dropped.
        if (explorer == null || description == null || device == null) {
            StringBuffer stringBuffer = new StringBuffer();
            if (explorer == null) {
                stringBuffer.append(" Explorer");
            }
            if (description == null) {
                stringBuffer.append(" Description");
            }
            if (device == null) {
                stringBuffer.append(" Device");
            }
            Log.error("RegistrarService", "Illegal arguments to serviceLost:" + stringBuffer.toString());
            return;
        }
        // The removal goes through the filtered path, so prefixed sids are still checked against
        // the device's routes.
        invokeServiceRemovedCallback(device, description, explorer.getTransportCode());
    }

    @Override
    public void clearDiscoveredCache() {
        discoveryManager.clearExternalDevices();
    }

    @Override
    public List getAvailableExplorers() {
        return discoveryManager.getExplorerNames();
    }

    @Override
    public synchronized void release() {
    }

    @Override
    public void cancelSearch(List explorerIds) throws TException {
        try {
            // An IllegalStateException from the manager becomes a TException for the remote
            // caller.
            discoveryManager.stopSearch(explorerIds);
        } catch (IllegalStateException e) {
            throw new TException("Fail to cancel search on explorers", e);
        }
    }

    /**
     * candidate isn't read. Only the sid decides: prefixed sids go through isDeviceAllowed with
     * the inet and cloud types, and every other sid is notified.
     */
    public final boolean shouldNotifyCallback(DeviceCallback candidate, String uuid, String sid) {
        if (isAmazonService(sid)) {
            return isDeviceAllowed(uuid, networkTypes);
        }
        return true;
    }

    @Override
    public void verifyConnectivity(List serviceUuids) {
        try {
            // Any exception from the refresh is logged and swallowed, so the caller never sees a
            // failure.
            discoveryManager.refreshRecords(serviceUuids);
        } catch (Exception e) {
            Log.errorWithError("RegistrarService", "Exception in Connectivity Verifier", e);
        }
    }

    /**
     * Blocks until the sid appears in registeredServices or the timeout runs out. System and
     * callback sids are never launched, and an unknown sid returns with only a log line.
     */
    public void startAndWait(String sid, long timeout) throws InterruptedException, TTransportException {
        ExporterInfo service = (ExporterInfo) startableServices.get(sid);
        boolean containsKey = systemServices.containsKey(sid);
        if (service == null) {
            // System and callback sids have no startable entry and are already running, so
            // returning with no error lets the connection go on.
            if (containsKey || WhisperLinkUtil.isCallbackName(sid)) {
                return;
            }
            Log.error("RegistrarService", "Expected startAndWait to launch a service, service not found for: " + sid);
            return;
        } else if (containsKey || WhisperLinkUtil.isCallbackName(sid)) {
            Log.error("RegistrarService", "Bad SID found attempting to start system service: " + sid);
        } else {
            // Locking the entry lets wait release it, so registerService can take the same monitor
            // to call notifyAll.
            synchronized (service) {
                // Checked under the entry lock, so a registration that has already arrived is seen
                // and no second launch is triggered.
                if (registeredServices.containsKey(sid)) {
                    Log.debug("RegistrarService", sid + " is already running. Not starting it again.");
                    return;
                }
                synchronized (servicesStarting) {
                    // Only the caller that adds the sid triggers the launch. Callers that find it
                    // already in the set skip to waiting.
                    if (servicesStarting.add(sid)) {
                        service.close();
                    } else {
                        Log.debug("RegistrarService", sid + " is already being started. Waiting for it to start.");
                    }
                }
                Log.currentSession();
                try {
                    long lastWake = System.currentTimeMillis();
                    Log.metric(null, "SERVICE_LAUNCH_TIME_" + sid, Log.LogHandler.MetricType.START_TIMER, 0.0d);
                    // wait until the service registers itself, subtracting the elapsed time from the timeout
                    long remaining = timeout;
                    // With timeout 5000, a wake after 2000 ms leaves 3000. A clock step backwards
                    // makes remaining exceed timeout and ends the loop. A timeout of zero or less
                    // skips waiting and goes straight to the registration check.
                    while (remaining > 0 && remaining <= timeout && !registeredServices.containsKey(sid)) {
                        Log.debug("RegistrarService", "Waiting on service " + sid + " to launch");
                        service.wait(remaining);
                        long now = System.currentTimeMillis();
                        long elapsed = now - lastWake;
                        remaining -= elapsed;
                        Log.debug("RegistrarService", "diff=" + elapsed + ", remaining timeout=" + remaining);
                        lastWake = now;
                    }
                    // Still unregistered after the loop means a timeout. The launch timer is
                    // dropped, a timeout counter is raised and the error is thrown.
                    if (!registeredServices.containsKey(sid)) {
                        Log.metric(null, "SERVICE_LAUNCH_TIME_" + sid, Log.LogHandler.MetricType.REMOVE_TIMER, 0.0d);
                        Log.metric(null, "SERVICE_LAUNCH_TIMED_OUT_" + sid, Log.LogHandler.MetricType.COUNTER, 1.0d);
                        Log.error("RegistrarService", sid + " timed out trying to launch.");
                        throw new TTransportException(sid + " timed out trying to launch.");
                    }
                    Log.metric(null, "SERVICE_LAUNCH_TIME_" + sid, Log.LogHandler.MetricType.STOP_TIMER, 0.0d);
                    Log.debug("RegistrarService", sid + " successfully launched, continuing");
                } finally {
                    // Runs on both success and timeout. It frees the sid from servicesStarting, so
                    // a later startAndWait can trigger the launch again.
                    Log.metric(null, null, Log.LogHandler.MetricType.RECORD, 0.0d);
                    synchronized (servicesStarting) {
                        servicesStarting.remove(sid);
                    }
                }
            }
            Log.debug("RegistrarService", "Service " + sid + " has launched, continuing to process connection");
        }
    }

    @Override
    public Class[] getListenerTypes() {
        return new Class[]{DiscoveryMessages.class, ServicesUpdateListener.class};
    }

    public void stopDiscovery() {
        Log.debug("RegistrarService", "stop discovery");
        discoveryManager.stopExplorers(false);
    }

    @Override
    public Description registerService(Description description, List appIds) throws TException {
        // Checks run before any state changes, so a refused description leaves every map
        // untouched.
        validateRegistration(description);
        if (isStartable(description)) {
            ExporterDescriptor exporterDescriptor = (ExporterDescriptor) startableServices.get(description.getSid());
            // A startable service may only be registered by the app whose package name is on its
            // parsed entry.
            if (!isCallerOwner(exporterDescriptor)) {
                throw new TException("Can't register service, caller registering the service is different from the service parsed from calbedor.xml");
            }
            // The parsed descriptor is recorded and returned instead of the caller's description,
            // so the caller can't change the announced fields.
            Description descriptor = exporterDescriptor.getDescriptor();
            registerServiceRecord(appIds, descriptor, exporterDescriptor.getPackageName());
            // Wakes every startAndWait thread blocked on this entry. They then find the sid
            // registered and return.
            synchronized (exporterDescriptor) {
                exporterDescriptor.notifyAll();
            }
            return descriptor;
        }
        // A non-startable service gets its appData trimmed, is kept in externalServices and is
        // recorded under the caller's app id. It isn't put into the DiscoveryStore here.
        applyDefaultScope(description);
        externalServices.put(description.getSid(), description);
        registerServiceRecord(appIds, description, getCurrentAppId());
        return description;
    }

    public final void applyDefaultScope(Description description) {
        description.appData = WhisperLinkUtil.truncateAppData(description.appData, "RegistrarService");
    }

    @Override
    public Device getDevice(String uuid) throws TException {
        // Asks the store with its retry flag set, and turns a null result into a TException.
        Device deviceWithRetry = serviceStore.getDevice(uuid, true);
        if (deviceWithRetry == null) {
            throw new TException("No device found with the input uuid=" + uuid);
        }
        return deviceWithRetry;
    }

    @Override
    public void deregisterService(final Description description) {
        final Device localDevice = WhisperLinkUtil.getLocalDevice(true);
        // Without a resolvable local device nothing is removed, because the removal notice needs
        // that device as its source.
        if (localDevice == null || description == null) {
            String nullDevice = localDevice == null ? "nullDevice" : localDevice.uuid;
            String nullDescription = description == null ? "nullDescription" : description.sid;
            Log.error("RegistrarService", "Invalid service input for registerServiceInternal. localDevice: " + nullDevice + ", description : " + nullDescription);
            return;
        }
        String sid = description.sid;
        Log.info("RegistrarService", "Trying to deRegister " + sid);
        // System services are never removed this way.
        if (systemServices.containsKey(sid)) {
            Log.debug("RegistrarService", "Don't deregister system service=" + sid);
            return;
        }
        // Clears any pending-launch mark, so a later startAndWait for this sid will trigger a new
        // launch.
        synchronized (servicesStarting) {
            servicesStarting.remove(sid);
        }
        externalServices.remove(sid);
        final RegisteredService registeredService = (RegisteredService) registeredServices.remove(sid);
        Log.debug("RegistrarService", "remove service from discovery manager, sid=" + sid);
        // Listeners hear of the removal only when a registration actually existed; the notice is
        // sent with a null transport code.
        if (registeredService != null) {
            invokeCallbacks(DiscoveryMessages.class, callbackFactory, new Connection.ConnectionCallback() {
                public void invoke(DiscoveryMessages.CallbackListener callbackListener) throws TException {
                    callbackListener.serviceRemoved(localDevice, registeredService.description, null);
                }

                @Override
                public void onSuccess(Object client) throws TException {
                    invoke((DiscoveryMessages.CallbackListener) client);
                }

                @Override
                public void onFailure(int error) {
                    Log.error("RegistrarService", "Failed to connect to callback: " + error);
                }
            });
        }
    }

    @Override
    public Description createService() {
        return registrarDescription;
    }

    /**
     * Checks run in order: null, system sid, callback sid, then security. The first failure
     * decides the message.
     */
    public final void validateRegistration(Description description) throws TException {
        if (description == null) {
            throw new TException("Cannot register null service description");
        } else if (isSystemService(description)) {
            throw new TException("Cannot register taken system service names. Service name :" + description.getSid());
        } else if (WhisperLinkUtil.isCallbackDescription(description)) {
            throw new TException("Cannot register service with callback name. Service name :" + description.getSid());
        } else if ((description.getSecurity() != EncryptionType.NO_ENCRYPTION.getValue() || (description.getAccessLevel() != Visibility.ALL.getValue() && description.getAccessLevel() != Visibility.HIDDEN.getValue() && description.getAccessLevel() != Visibility.LOCAL.getValue())) && !PlatformManager.getCurrentInstance().hasService(SecureSupport.class)) {
            throw new TException("Security not supported, cannot register service requiring Security");
        }
    }

    public void addListener(Class c, DeviceCallback deviceCallback) {
        try {
            // Connects the callback with the shared callbackFactory under type c. An
            // IllegalArgumentException is only logged, so the caller isn't told that the add
            // failed.
            listeners.addCallbackConnection(deviceCallback, callbackFactory, c);
        } catch (IllegalArgumentException e) {
            Log.warning("RegistrarService", "Illegal add listener argument: " + WhisperLinkUtil.describeDeviceCallback(deviceCallback) + " Reason:" + e.getMessage());
        }
    }

    public final void addToStore(Description description) {
        // Stores under the local device fetched with the false argument, unlike the true argument
        // used in deregisterService and registerCallback.
        serviceStore.addService(description, WhisperLinkUtil.getLocalDevice(false));
    }

    public final void indexServices(List exporters) {
        Iterator it = exporters.iterator();
        while (it.hasNext()) {
            ExporterInfo exporterInfo = (ExporterInfo) it.next();
            // Null entries in the list are skipped, not stored.
            if (exporterInfo != null) {
                discoveryServices.put(exporterInfo.getId(), exporterInfo);
            }
        }
    }

    public void addServicesForAnnouncement(List descs, List mapping) {
        indexServices(mapping);
        List filterStartableServices = filterStartableServices(descs);
        Log.debug("RegistrarService", "services added for announcement=" + filterStartableServices.size());
        // A re-announce is posted only when some service is new or changed and the announcer
        // reports that its set changed.
        if (!filterStartableServices.isEmpty() && announcer.flushServices(filterStartableServices)) {
            scheduleReAnnounce(false);
        }
    }

    @Override
    public List getKnownDevices(DescriptionFilter service) {
        if (service == null) {
            // A null filter becomes a SimpleRoute built with null, so the lookup runs with that
            // route's sid.
            service = new SimpleRoute(null);
        }
        // The flag is true unless the filter has its unavailable field set to true. With no
        // unavailable value, or false, it stays true.
        return serviceStore.getDevicesByService(service.sid, !service.isUnavailableSet() || !service.isUnavailable());
    }

    public final List filterStartableServices(List descs) {
        List startable = new ArrayList();
        Iterator it = descs.iterator();
        while (it.hasNext()) {
            ExporterDescriptor exporterDescriptor = (ExporterDescriptor) it.next();
            Description descriptor = exporterDescriptor.getDescriptor();
            String sid = descriptor.getSid();
            if (!isValidService(exporterDescriptor)) {
                Log.warning("RegistrarService", String.format("Ignoring invalid service %s from package %s", sid, exporterDescriptor.getPackageName()));
            } else {
                RegisteredService registeredService = (RegisteredService) registeredServices.get(sid);
                // A sid already registered with a matching description is a re-install with no
                // change and is skipped. New or changed ones go into startableServices and the
                // store and are returned.
                if (registeredService == null || !registeredService.description.matches(descriptor)) {
                    Log.info("RegistrarService", String.format("Adding startable service %s from package %s", sid, exporterDescriptor.getPackageName()));
                    startableServices.put(sid, exporterDescriptor);
                    addToStore(descriptor);
                    startable.add(descriptor);
                } else {
                    Log.debug("RegistrarService", "Re-installing with no change, ignore, sid=" + sid);
                }
            }
        }
        return startable;
    }

    @Override
    public void search(Description description, List explorerIds) throws TException {
        // Logs one start event per explorer id, then runs a forced search with this explicit list,
        // so explorer failures reach the caller as a TException.
        for (Object explorerId : explorerIds) {
            Log.event("RegistrarService", "End2EndDiscovery_" + explorerId, "Perf Logging", Log.LogHandler.Phase.START);
        }
        searchAll(description, explorerIds, true);
    }

    public final void cleanupCallbacks(String appId) {
        Iterator it = registeredServices.keySet().iterator();
        while (it.hasNext()) {
            String sid = (String) it.next();
            // This is a substring test, so appId p removes every registered sid that contains p,
            // not only callback sids. The ConcurrentHashMap key iterator allows removal while
            // iterating.
            if (sid.contains(appId)) {
                Log.debug("RegistrarService", "Cleaning up callback with id :" + sid);
                removeCallback(sid);
            }
        }
    }

    public void removeCallback(String sid) {
        // Drops both the registration and the local store entry, so the sid stops resolving and
        // stops being listed.
        registeredServices.remove(sid);
        removeFromStore(sid);
    }

    public boolean canUseDevice(DiscoveryAgent discoveryAgent, Device deviceDescriptor) {
        return false;
    }

    public void notifyDeviceChanged(Device deviceDescriptor, String connectionStatus) {
        discoveryManager.onDeviceConnected(deviceDescriptor, connectionStatus);
    }

    @Override
    public ConnectionInfo getConnectionInfo2(String uuid) throws TException {
        return buildServiceInfo(uuid, TransportManager.ApiLevel.API_LEVEL2);
    }

    public void onExplorerDevice(DiscoveryAgent discoveryAgent, Device deviceDescriptor) {
    }

    @Override
    public String getAppId(String sid) throws TException {
        // Startable services answer with the package on their parsed entry. Other sids use the
        // package recorded at registration, and an unknown sid throws.
        ExporterDescriptor exporterDescriptor = (ExporterDescriptor) startableServices.get(sid);
        if (exporterDescriptor != null) {
            return exporterDescriptor.getPackageName();
        }
        RegisteredService registeredService = (RegisteredService) registeredServices.get(sid);
        if (registeredService == null) {
            throw new TException("Unable to get AppId for service: " + sid);
        }
        return registeredService.packageName;
    }

    public void notifyDiscoverableEnd(final DiscoveryAgent explorer) {
        invokeCallbacks(DiscoveryMessages.class, callbackFactory, new Connection.ConnectionCallback() {
            public void invoke(DiscoveryMessages.CallbackListener callbackListener) {
                callbackListener.discoveryComplete(explorer.getTransportCode());
            }

            @Override
            public void onSuccess(Object client) {
                invoke((DiscoveryMessages.CallbackListener) client);
            }

            @Override
            public void onFailure(int error) {
                Log.error("RegistrarService", "Failed to connect to discoverable complete callback: " + error);
            }
        });
    }

    @Override
    public void whisperlinkConsumerInit(String sourcePlatform) {
        Log.debug("RegistrarService", "whisperlinkConsumerInit: " + sourcePlatform);
        // Registrations are removed before the app's listener connections.
        cleanupCallbacks(sourcePlatform);
        removeCallbacksForApp(sourcePlatform);
    }

    public final boolean isCallerOwner(ExporterDescriptor exporterDescriptor) {
        String currentAppId = getCurrentAppId();
        // A null app id is never the owner, and the comparison is an exact package-name match.
        return currentAppId != null && currentAppId.equals(exporterDescriptor.getPackageName());
    }

    /**
     * The increment is done under the static callbackFactory lock, because reading and then writing
     * the volatile counter is not atomic on its own. Every instance shares one sequence starting
     * at 0.
     */
    public final long nextSerialNumber() {
        long serial;
        synchronized (callbackFactory) {
            serial = serialCounter;
            serialCounter = serial + 1;
        }
        return serial;
    }

    @Override
    public synchronized void stop() {
        // Clears only registrations, the announcer and listener connections. The startable, system
        // and external maps and the DiscoveryStore keep their contents.
        Log.info("RegistrarService", "Stopping Register Service");
        started = false;
        registeredServices.clear();
        announcer.reset();
        listeners.clearCallbackConnections();
    }

    public ServiceDiffBuffer getAnnouncer() {
        return announcer;
    }

    public final Description createCallbackService(String serviceId, int accessLevel, short version, int security) {
        // With counter 7 and serviceId x the sid is wlink_cb_7_x. With a blank serviceId it is
        // wlink_cb_7, with no underscore suffix.
        String sid = new StringBuilder().append("wlink_cb_").append(nextSerialNumber()).append(StringUtil.isBlank(serviceId) ? "" : new StringBuilder().append("_").append(serviceId).toString()).toString();
        Description copy = serviceTemplate.copy();
        copy.setSid(sid);
        copy.setAccessLevel(accessLevel);
        copy.setVersion(version);
        copy.setSecurity(security);
        return copy;
    }

    @Override
    public TProcessor getMessageProcessor() {
        return new WhisperlinkServiceProcessor(this);
    }

    public final String getCurrentAppId() {
        // Inside a message being served, the app id is the remote name of that transport. Outside
        // one, it falls back to the platform name.
        Transport currentMessage = TransportServer.getCurrentMessage();
        return currentMessage != null ? currentMessage.getRemoteName() : PlatformCoreManager.requireInstance().getPlatformName();
    }

    @Override
    public void setDiscoverable(boolean on, int timeout, List explorerIds) throws TException {
        Log.debug("RegistrarService", "set discoverable=" + on + ", explorers=" + new HashSet(explorerIds));
        try {
            // Turning discoverability on passes the timeout along; turning it off ignores the
            // timeout. An IllegalStateException from the manager becomes a TException.
            if (on) {
                discoveryManager.startDiscoverable(timeout, explorerIds);
            } else {
                discoveryManager.stopDiscoverable(explorerIds);
            }
        } catch (IllegalStateException e) {
            throw new TException("Fail to change discoverability of the explorers", e);
        }
    }

    public final ConnectionInfo buildServiceInfo(String destinationUuid, TransportManager.ApiLevel apiLevel) throws TException {
        ConnectionInfo connectionInfo = new ConnectionInfo();
        // The version rises only when the current local device differs from the one stored by the
        // last call, so clients can tell that the source identity changed between calls. The first
        // call only stores it.
        Device localDevice = WhisperLinkUtil.getLocalDevice(true);
        // For example, if the first call stores device A with version 0 and the next call sees
        // device B, the count becomes 1.
        if (!(this.localDevice == null || this.localDevice.isEqualTo(localDevice))) {
            deviceChangeCount++;
        }
        this.localDevice = localDevice;
        connectionInfo.setConnectionInfoVersion(deviceChangeCount);
        Device deviceDescriptor = null;
        connectionInfo.setSource(localDevice);
        // API level 1 looks the destination up in the DiscoveryStore, which throws when it is
        // missing. API level 2 asks the discovery manager's result processor and throws on null
        // itself.
        switch (apiLevel) {
            case API_LEVEL1:
                deviceDescriptor = getDevice(destinationUuid);
                break;
            case API_LEVEL2:
                deviceDescriptor = getDiscoveryManager().getResultProcessor().getDevice(destinationUuid);
                if (deviceDescriptor == null) {
                    throw new TException("No device in DM2 with uuid=" + destinationUuid);
                }
            default:
                break;
        }
        connectionInfo.setDestination(deviceDescriptor);
        // The hash of the local services is computed fresh on every call.
        connectionInfo.setSourceServicesHash(serviceStore.computeLocalHash());
        return connectionInfo;
    }

    public DiscoveryManager getDiscoveryManager() {
        return discoveryManager;
    }

    /**
     * Record of one registered sid, kept in registeredServices and read by resolveTransport,
     * getAppId and deregisterService.
     */
    public static class RegisteredService {
        public Description description;
        public List appIds;
        /**
         * True when one of the app ids equals the platform implementation name. resolveTransport
         * then tries the platform's own channel factory first.
         */
        public boolean isLocal;
        public String packageName;

        public RegisteredService(Description description, List appIds, boolean isLocal, String pkgName) {
            this.description = description;
            this.appIds = appIds;
            this.isLocal = isLocal;
            packageName = pkgName;
        }
    }
}
