package explorer;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.discovery.DiscoveryAgent;
import app.discovery.ExplorerEvents;
import app.discovery2.Device;
import app.discovery2.RemoteServicesClient;
import app.util.Connection;
import app.util.WhisperLinkUtil;
import app.util.Log;
import platform.PlatformCoreManager;

/**
 * Keeps the devices the explorers found honest: it checks on request that devices still answer,
 * and drops the devices of a transport that goes away. The checks run on one background thread
 * while started.
 */
public class ExplorerController {
    public final ExplorerEvents host;
    public ExecutorService executor;

    public ExplorerController(ExplorerEvents host) {
        this.host = host;
    }

    public synchronized void start() {
        // Calling start again while started keeps the current thread.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void stop() {
        if (executor != null) {
            // shutdownNow interrupts a running check and drops queued ones; refresh is then
            // ignored until the next start.
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Checks that these devices still answer; those that don't are removed. Callers over Thrift name
     * them by uuid, endpoint discovery hands in the devices.
     */
    public synchronized void refresh(final List uuids) {
        // Before start or after stop, a refresh request is dropped.
        if (executor == null || uuids == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (Object uuid : uuids) {
                    // Each element is a Device or a uuid String; anything else throws
                    // ClassCastException.
                    Device device = host.getDiscoveryStore().getDevice(uuid instanceof Device ? ((Device) uuid).getUuid() : (String) uuid, true);
                    // Devices the store does not know are skipped, not removed.
                    if (device != null && !answers(device)) {
                        removeDevice(device, null);
                    }
                }
            }
        });
    }

    /**
     * Answering means a connection opens; any exception counts as no answer. This blocks the
     * calling thread.
     */
    public boolean answers(Device device) {
        Connection connection = new Connection(device, WhisperLinkUtil.createDeviceManagerDescription(),
                new RemoteServicesClient.ClientFactory());
        try {
            connection.connect();
            return true;
        } catch (Exception e) {
            Log.info("ExplorerController", "Device " + device.getUuid() + " does not answer: " + e.getMessage());
            return false;
        } finally {
            connection.close();
        }
    }

    /** Drops the devices that the explorers of this transport found. */
    public void removeTransport(String transport) {
        // This runs on the caller's thread, not on the check thread.
        for (Object found : host.getDiscoveryStore().getDevices(false)) {
            Device device = (Device) found;
            if (device.getRoutes() != null && device.getRoutes().containsKey(transport)) {
                removeDevice(device, transport);
            }
        }
    }

    private void removeDevice(Device device, String transport) {
        for (DiscoveryAgent agent : PlatformCoreManager.requireInstance().getServices()) {
            // A null transport removes the device from every agent.
            if (transport == null || transport.equals(agent.getTransportName())) {
                host.onDeviceRemoved(agent, device);
            }
        }
    }
}
