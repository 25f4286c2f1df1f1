/*
 * DiscoveryManager connects the discovery agents registered with PlatformCoreManager to a shared
 * DiscoveryStore and to the RegistrarService host. Search, discoverable and stop-search requests
 * resolve explorer ids (all explorer names when the list is null) and act on each agent,
 * collecting the ids that fail; checkFailures turns any failure into an IllegalStateException.
 * Device and service callbacks update the store first and notify the host only when the store
 * reports a change. A device reported from a connection is validated, matched to an explorer by
 * its single route's channel, and handed to ExchangeTask, which syncs or exchanges its services
 * and passes them to the result processor. The exchangingDevices set is shared by all tasks so
 * each uuid has at most one exchange running.
 */
package app.discovery;

import org.apache.thrift.TException;
import app.discovery2.Description;
import app.discovery2.Device;
import app.discovery2.DeviceServices;
import app.discovery2.ServiceKind;
import app.util.DeviceUtils;
import app.util.WhisperLinkUtil;
import app.util.Log;
import app.util.NetworkState;
import app.util.StringUtil;
import app.util.ThreadUtils;
import explorer.ExplorerController;
import discovery2.DiscoveryUtil;
import platform.PlatformCoreManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DiscoveryManager implements ExplorerEvents {

    private static final String TAG = "DiscoveryManager";

    public final RegistrarService host;
    public final DiscoveryStore discoveryStore;
    /**
     * Uuids of devices whose services are being exchanged right now; ExchangeTask adds a uuid
     * before its exchange and removes it afterwards.
     */
    public final Set exchangingDevices;
    public final ExplorerController controller;
    /**
     * Gets exchanged services, network changes and start/stop signals; it is built once in the
     * constructor from the discovery service.
     */
    public DiscoveryResultProcessor resultProcessor;

    /**
     * Runnable that fetches the service list of one connected device through a chosen explorer and
     * channel.
     */
    public class ExchangeTask implements Runnable {
        public final DiscoveryAgent explorer;
        public final Device device;
        public final String address;
        public final String channel;

        public ExchangeTask(Device device, DiscoveryAgent discoveryAgent, String address, String channel) {
            this.explorer = discoveryAgent;
            this.device = device;
            this.address = address;
            this.channel = channel;
        }

        @Override
        public void run() {
            // add returns false when the uuid is already present, so a second task for the same
            // device only logs and returns without exchanging.
            if (DiscoveryManager.this.exchangingDevices.add(device.getUuid())) {
                try {
                    // A sync through the address and the store is tried first; a full exchange
                    // over the channel runs only when the sync yields null.
                    DeviceServices services = DiscoveryUtil.syncServices(device, address, DiscoveryManager.this.discoveryStore, DiscoveryManager.this, explorer, false);
                    if (services == null) {
                        services = DiscoveryUtil.exchangeServices(device, DiscoveryManager.this, channel, explorer, DiscoveryManager.this.discoveryStore);
                    }
                    if (services != null) {
                        // The transport mapping comes from getNetworkExplorer and is null when no
                        // TransportMapping explorer uses this channel.
                        DiscoveryManager.this.getResultProcessor().processSingle(DiscoveryManager.this.getNetworkExplorer(channel), services);
                    }
                } finally {
                    // Removal sits in finally so an exception from sync or exchange cannot leave
                    // the uuid in the set, which would block every later exchange for that device.
                    DiscoveryManager.this.exchangingDevices.remove(device.getUuid());
                }
            } else {
                Log.info(DiscoveryManager.TAG, "Services already being exchanged for :" + device.getUuid());
            }
        }
    }

    public DiscoveryManager(RegistrarService hostService, EndpointDiscoveryService discoveryService) {
        host = hostService;
        discoveryStore = hostService.getServiceStore();
        controller = new ExplorerController(this);
        // Wrapped as a synchronized set because ExchangeTask instances add and remove entries
        // while running as separate tasks.
        exchangingDevices = Collections.synchronizedSet(new HashSet());
        resultProcessor = new DiscoveryResultProcessor(discoveryService);
    }

    /**
     * Scans the current explorers and returns the first one that is a TransportMapping whose
     * transport name equals connection, or null if none matches.
     */
    public final TransportMapping getNetworkExplorer(String connection) {
        for (DiscoveryAgent explorer : getExplorers()) {
            if (explorer instanceof TransportMapping && explorer.getTransportName().equals(connection)) {
                return (TransportMapping) explorer;
            }
        }
        return null;
    }

    /**
     * The result processor and then each explorer see the new state. Transports that the state
     * disables are gathered into a set, so several explorers on one transport give a single name,
     * and they are removed from the controller only after every explorer has been told.
     */
    public void onNetworkEvent(final NetworkState state) {
        Log.debug(TAG, "onNetworkEvent " + state.toString());
        Collection<DiscoveryAgent> agents = getExplorers();
        Set transportsToRemove = new HashSet();
        resultProcessor.onNetworkChanged(state);
        for (DiscoveryAgent explorer : agents) {
            explorer.onConnectionChanged(state);
            if (!state.isTransportEnabled(explorer.getTransportName())) {
                transportsToRemove.add(explorer.getTransportName());
            }
        }
        Iterator it = transportsToRemove.iterator();
        while (it.hasNext()) {
            controller.removeTransport((String) it.next());
        }
    }

    public void reAnnounceDiscoveryRecords(boolean updated) {
        // One pending change set is taken and the same set is passed to every explorer.
        ChangeSet update = host.getAnnouncer().takePending();
        Log.debug(TAG, "reAnnounceDiscoveryRecords() update=" + update);
        this.resultProcessor.refreshNetwork();
        for (DiscoveryAgent explorer : getExplorers()) {
            // An explorer that throws is logged with its transport code and the added sids, and
            // the loop goes on with the remaining explorers.
            try {
                explorer.notifyChanges(update, updated);
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("Explorer ");
                sb.append(explorer != null ? explorer.getTransportCode() : "null");
                sb.append(" failed adding discovery record for ");
                sb.append(update.addedSids);
                Log.errorWithError(TAG, sb.toString(), e);
            }
        }
    }

    /**
     * Unknown or blank ids go into the result as given. An explorer whose setEnabled throws is
     * recorded by its transport code instead, so the set can hold both kinds of name.
     */
    public final Set searchExplorers(List explorerIds, boolean enable) {
        Set failed = new HashSet();
        Iterator it = explorerIds.iterator();
        while (it.hasNext()) {
            String id = (String) it.next();
            DiscoveryAgent explorer = getExplorer(id);
            if (explorer != null) {
                try {
                    explorer.setEnabled(enable);
                } catch (Throwable t) {
                    Log.debug(TAG, "Fail to search on explorer, explorer id=" + explorer.getTransportCode());
                    failed.add(explorer.getTransportCode());
                }
            } else {
                failed.add(id);
            }
        }
        return failed;
    }

    public void startExplorers() {
        Log.debug(TAG, "starting explorers");
        Log.event(TAG, "DiscoveryManager_Start", "Perf Logging", Log.LogHandler.Phase.START);
        // The controller starts and the processor state is reset before any explorer connects, and
        // every explorer connects with this manager as its event listener.
        this.controller.start();
        getResultProcessor().resetState();
        List<DiscoveryAgent> removed = new ArrayList<>();
        ChangeSet update = host.getAnnouncer().takePending();
        Log.debug(TAG, "update=" + update);
        for (DiscoveryAgent explorer : getExplorers()) {
            explorer.connect(this, host, update);
        }
        PlatformCoreManager manager = PlatformCoreManager.requireInstance();
        for (DiscoveryAgent explorer : removed) {
            manager.removeService(explorer.getTransportCode());
        }
        Log.event(TAG, "DiscoveryManager_Start", "Perf Logging", Log.LogHandler.Phase.END);
    }

    public void startDiscoverable(int mode, List explorerIds) {
        // The mode argument plays no part here; only the explorer ids matter.
        checkFailures(enableDiscoverable(orDefaultNames(explorerIds)), "Start discoverable");
    }

    public void startSearch(Description serviceInfo, List search, boolean longSearch) {
        // longSearch is passed straight through as the enable flag for each explorer.
        checkFailures(searchExplorers(orDefaultNames(search), longSearch), "Start search");
    }

    public void stopExplorers(boolean unpresent) {
        Log.debug(TAG, "Stopping explorers");
        // stopExplorer absorbs each explorer's failure, so every explorer is asked to disconnect
        // before the processor and controller stop, the reverse of the start order.
        for (DiscoveryAgent explorer : getExplorers()) {
            stopExplorer(explorer, unpresent);
        }
        this.getResultProcessor().stopDiscovery();
        this.controller.stop();
    }

    public void stopDiscoverable(List explorerIds) {
        checkFailures(disableDiscoverable(orDefaultNames(explorerIds)), "Stop discoverable");
    }

    public final void stopExplorer(DiscoveryAgent agent, boolean unpresent) {
        // A null agent is ignored, and any Throwable from disconnect is only logged.
        if (agent != null) {
            try {
                agent.disconnect(unpresent);
            } catch (Throwable t) {
                Log.debugWithError(TAG, "Fail to stop the explorer", t);
            }
        }
    }

    public void stopSearch(List search) {
        // Stopping a search pauses the explorers through markDiscoverable.
        checkFailures(markDiscoverable(orDefaultNames(search)), "Stop search");
    }

    /**
     * An empty set returns quietly; otherwise the message reads, for example, "Start search failed
     * on explorers, explorers ids=[x]".
     */
    public final void checkFailures(Set failed, String operation) {
        if (!failed.isEmpty()) {
            throw new IllegalStateException(operation + " failed on explorers, explorers ids=" + failed);
        }
    }

    public void refreshRecords(List explorerIds) {
        controller.refresh(explorerIds);
    }

    @Override
    public void onServiceAdded(DiscoveryAgent explorer, Description service, Device device) {
        // The store is updated before the host hears of the service.
        discoveryStore.addService(service, device);
        host.notifyServiceAdded(explorer, service, device);
    }

    @Override
    public boolean onDeviceRegistered(DiscoveryAgent explorer, Device device) {
        // Stays null unless a WhisperCast display duplicate is replaced below.
        List<Description> transferredServices = null;
        // A local device is rejected outright and never reaches the discovery store.
        if (WhisperLinkUtil.isLocalDevice(device)) {
            Log.error(TAG, "Local device re-discovered again! This should not happen");
            return false;
        }
        // A duplicate is another stored device with the same CDS id; only WhisperCast displays are
        // replaced, and duplicates of other types are logged and left in the store.
        Device duplicate = DeviceUtils.findDeviceByCdsId(discoveryStore.getDevices(true), device.getCdsId());
        if (duplicate != null) {
            if (duplicate.getDeviceType() == ServiceKind.WHISPER_CAST_DISPLAY.getValue()) {
                Log.info(TAG, "Found duplicate WhisperCast device - removing and transferring services");
                // The duplicate's services are read before it is removed, and are re-added to the
                // new device only if registration reports an update.
                transferredServices = discoveryStore.getServices(duplicate.getUuid());
                onDeviceRemoved(explorer, duplicate);
            } else {
                Log.debug(TAG, "Found CDS Duplicate that is not a WhisperCastDisplay! New Device=" + WhisperLinkUtil.summarizeDevice(device) + " duplicate=" + WhisperLinkUtil.summarizeDevice(duplicate));
            }
        }
        // The result of addListener decides whether the host is told and services are transferred,
        // and it is also what the explorer gets back.
        boolean updated = discoveryStore.addListener(explorer, device);
        Log.info(TAG, "deviceFound(): uuid=" + WhisperLinkUtil.summarizeDevice(device) + " explorer=" + explorer.getTransportCode() + " updated=" + updated);
        if (updated) {
            host.canUseDevice(explorer, device);
            if (transferredServices != null) {
                for (Description service : transferredServices) {
                    Log.debug(TAG, "service transferred: device=" + WhisperLinkUtil.summarizeDevice(device) + ", service=" + service.getSid());
                    // Going through onServiceAdded puts each service into the store under the new
                    // device and notifies the host.
                    onServiceAdded(explorer, service, device);
                }
            }
        }
        return updated;
    }

    @Override
    public DiscoveryResultProcessor getResultProcessor() {
        return resultProcessor;
    }

    @Override
    public void onDeviceRemoved(DiscoveryAgent explorer, Device device) {
        // Services are read before removeListener, so the list reflects the store as it was before
        // this removal.
        List<Description> lostList = discoveryStore.getServices(device.getUuid());
        boolean updated = discoveryStore.removeListener(explorer, device);
        Log.debug(TAG, "deviceLost(): uuid=" + WhisperLinkUtil.summarizeDevice(device) + " explorer=" + explorer.getTransportCode() + " updated=" + updated);
        // Only a removal that changed the discovery store notifies the host, so a repeated loss report
        // stays silent.
        if (updated) {
            if (lostList != null) {
                for (Description desc : lostList) {
                    host.notifyServiceLost(explorer, desc, device);
                }
            }
            // The host is told about the device only after each of its services has been reported
            // lost.
            host.onExplorerDevice(explorer, device);
        }
    }

    @Override
    public void onExplorerStopped(DiscoveryAgent explorer) {
        host.notifyDiscoverableEnd(explorer);
    }

    @Override
    public DiscoveryStore getDiscoveryStore() {
        return discoveryStore;
    }

    @Override
    public void onServiceRemoved(DiscoveryAgent explorer, Description desc, Device device) {
        Log.debug(TAG, "serviceLost: device=" + device.getUuid() + ", service=" + desc.getSid() + ", explorer=" + explorer.getTransportCode());
        // The host hears of a lost service only when the discovery store actually held it.
        if (discoveryStore.removeService(device.getUuid(), desc.getSid())) {
            host.notifyServiceLost(explorer, desc, device);
        }
    }

    @Override
    public void onExplorerStarted(DiscoveryAgent explorer) {
        host.onDiscoverableComplete(explorer);
    }

    /**
     * Each named explorer is paused; a missing explorer or a failed pause records the requested
     * id.
     */
    public final Set markDiscoverable(List explorerIds) {
        Set failed = new HashSet();
        Iterator it = explorerIds.iterator();
        while (it.hasNext()) {
            String id = (String) it.next();
            DiscoveryAgent agent = getExplorer(id);
            if (agent != null) {
                try {
                    agent.pause();
                } catch (Throwable t) {
                    Log.debugWithError(TAG, "Failed to mark discoverable for explorer, explore id=" + id, t);
                    failed.add(id);
                }
            } else {
                failed.add(id);
            }
        }
        return failed;
    }

    /**
     * True calls cancel and false calls reset on each explorer; failures are recorded by the
     * requested id.
     */
    public final Set setDiscoverable(List explorerIds, boolean isSetDiscoverable) {
        Set failed = new HashSet();
        Iterator it = explorerIds.iterator();
        while (it.hasNext()) {
            String id = (String) it.next();
            DiscoveryAgent agent = getExplorer(id);
            if (agent != null) {
                try {
                    if (isSetDiscoverable) {
                        agent.cancel();
                    } else {
                        agent.reset();
                    }
                } catch (Throwable t) {
                    Log.debugWithError(TAG, "Failed to mark discoverable for explorer, explore id=" + id, t);
                    failed.add(id);
                }
            } else {
                failed.add(id);
            }
        }
        return failed;
    }

    public final Set enableDiscoverable(List explorerIds) {
        return setDiscoverable(explorerIds, true);
    }

    public final Set disableDiscoverable(List explorerIds) {
        return setDiscoverable(explorerIds, false);
    }

    public void clearExternalDevices() {
        Log.debug(TAG, "clearExternalDevices()");
        // Other devices are cleared from the discovery store before each explorer begins again.
        discoveryStore.clearOtherDevices();
        // Names are transport codes that are looked up again, and an explorer that no longer
        // resolves is skipped.
        for (String name : getExplorerNames()) {
            DiscoveryAgent agent = getExplorer(name);
            if (agent != null) {
                agent.begin();
            }
        }
    }

    public void onDeviceConnected(Device remoteDevice, String address) {
        // isValidDevice passes only devices with exactly one route, so the first routes key is
        // that route's channel.
        if (isValidDevice(remoteDevice)) {
            Set<String> routes = remoteDevice.getRoutes().keySet();
            String channel = routes.iterator().next();
            Set explorers = getExplorersForChannel(channel);
            // A channel with no matching explorer is logged and no exchange is started.
            if (explorers.size() == 0) {
                Log.info(TAG, "Could not process device found from connection as channel :" + channel + " is not related to any explorer.");
                return;
            }
            DiscoveryAgent explorer;
            // With one explorer, or a channel other than inet, the first element of the hash set
            // is taken. For inet with explorers "x" and "mdns", the loop stops at "mdns" whatever
            // the iteration order.
            if (explorers.size() <= 1 || !"inet".equals(channel)) {
                explorer = (DiscoveryAgent) explorers.iterator().next();
            } else {
                // Prefer the mDNS explorer; otherwise the last one iterated is used
                Iterator it = explorers.iterator();
                explorer = null;
                while (it.hasNext()) {
                    explorer = (DiscoveryAgent) it.next();
                    if ("mdns".equals(explorer.getTransportCode())) {
                        break;
                    }
                }
            }
            // The exchange is handed to ThreadUtils.executeNamed under a fixed name; the uuid
            // guard inside the task covers overlapping connections from one device.
            ThreadUtils.executeNamed("DiscoveryManager_SvcExchng", new ExchangeTask(remoteDevice, explorer, address, channel));
        }
    }

    /**
     * Names follow the iteration order of getExplorers and serve as the default id list for bulk
     * operations.
     */
    public List<String> getExplorerNames() {
        Collection explorers = getExplorers();
        List<String> ids = new ArrayList<>(explorers.size());
        Iterator it = explorers.iterator();
        while (it.hasNext()) {
            ids.add(((DiscoveryAgent) it.next()).getTransportCode());
        }
        return ids;
    }

    /**
     * Unlike getDeviceByUuid, this lookup goes through the store call that can throw TException.
     */
    public Device findDevice(String deviceId) throws TException {
        return discoveryStore.getDevice(deviceId, true);
    }

    public Device getDeviceByUuid(String uuid) {
        return discoveryStore.getDeviceInfo(uuid);
    }

    public DiscoveryAgent getExplorer(String explorerId) {
        // A blank id gives null without a lookup, and callers treat that as a failure for that id.
        if (StringUtil.isBlank(explorerId)) {
            return null;
        }
        PlatformCoreManager pcm = PlatformCoreManager.requireInstance();
        return pcm.getServiceByName(explorerId);
    }

    public final List orDefaultNames(List originList) {
        // Only null falls back to every explorer; an empty list is kept, so the operation acts on
        // nothing and reports no failures.
        return originList == null ? getExplorerNames() : originList;
    }

    public Collection<DiscoveryAgent> getExplorers() {
        // Every call asks PlatformCoreManager again, so each caller sees the explorers registered
        // at that moment.
        return PlatformCoreManager.requireInstance().getServices();
    }

    /**
     * Keeps the explorers whose transport name equals channel; channel must be non-null because
     * equals is called on it.
     */
    public Set getExplorersForChannel(String channel) {
        Collection<DiscoveryAgent> explorers = getExplorers();
        Set<DiscoveryAgent> filtered = new HashSet<>(explorers.size() * 2);
        for (DiscoveryAgent explorer : explorers) {
            if (channel.equals(explorer.getTransportName())) {
                filtered.add(explorer);
            }
        }
        return filtered;
    }

    /**
     * Checks run in order: null device, missing uuid, route count. Zero routes or two and more are
     * rejected, each with a counter metric and a warning, and only exactly one route is accepted.
     */
    public final boolean isValidDevice(Device device) {
        if (device == null) {
            Log.metric(null, "DEVICE_FROM_CONNECTION_NULL", Log.LogHandler.MetricType.COUNTER, 1.0d);
            Log.warning(TAG, "Remote device is null");
            return false;
        } else if (device.getUuid() == null) {
            Log.metric(null, "DEVICE_FROM_CONNECTION_NO_UUID", Log.LogHandler.MetricType.COUNTER, 1.0d);
            Log.warning(TAG, "Remote device has no UUID");
            return false;
        } else if (device.getRoutesSize() == 0) {
            Log.metric(null, "DEVICE_FROM_CONNECTION_NO_ROUTES", Log.LogHandler.MetricType.COUNTER, 1.0d);
            Log.warning(TAG, "Remote device has no routes :" + device.getUuid());
            return false;
        } else if (device.getRoutesSize() == 1) {
            return true;
        } else {
            Log.metric(null, "DEVICE_FROM_CONNECTION_MULTIPLE_ROUTES", Log.LogHandler.MetricType.COUNTER, 1.0d);
            Log.warning(TAG, "Remote device has multiple routes :" + WhisperLinkUtil.summarizeDeviceRoutes(device));
            return false;
        }
    }
}
