package discovery2;

import java.util.List;

import app.discovery.DiscoveryAgent;
import app.discovery.DiscoveryStore;
import app.discovery.ExplorerEvents;
import app.discovery2.Description;
import app.discovery2.Device;
import app.discovery2.DeviceServices;
import app.discovery2.RemoteServices;
import app.discovery2.RemoteServicesClient;
import app.discovery2.WhisperlinkService;
import app.util.Connection;
import app.util.WhisperLinkUtil;
import app.util.Log;

/**
 * What the explorers share: learning a found device's services, from the store when its hash is
 * known and from the device itself otherwise, and reporting devices found and lost.
 */
public final class DiscoveryUtil {

    /** The device's services as stored under its hash, or null when the hash is unknown. */
    public static DeviceServices syncServices(Device device, String hash, DiscoveryStore store, ExplorerEvents events,
            DiscoveryAgent agent, boolean known) {
        // With a null hash the store is never asked. When nothing is stored under the hash, the
        // result is null and nothing is reported.
        List services = hash == null ? null : store.getServicesByHash(hash);
        if (services == null) {
            return null;
        }
        return report(new DeviceServices(device, services), events, agent);
    }

    /** Registers the device that the agent found, and each of its services, with the registrar. */
    static DeviceServices report(DeviceServices found, ExplorerEvents events, DiscoveryAgent agent) {
        // A null result, or one without a device, is returned as is without reporting anything.
        if (found != null && found.getDevice() != null) {
            events.onDeviceRegistered(agent, found.getDevice());
            for (Object service : found.getServices()) {
                // Each service must be a Description; any other element throws ClassCastException.
                events.onServiceAdded(agent, (Description) service, found.getDevice());
            }
        }
        return found;
    }

    /**
     * Asks the device's device manager for its services over the given channel, telling it this
     * device's own; null when the device can't be reached.
     */
    public static DeviceServices exchangeServices(Device device, ExplorerEvents events, String channel,
            DiscoveryAgent agent, DiscoveryStore store) {
        Connection connection = new Connection(device, WhisperLinkUtil.createDeviceManagerDescription(),
                new RemoteServicesClient.ClientFactory());
        try {
            RemoteServices remote = (RemoteServices) connection.connectWithChannel(channel, null, 0);
            // This device's own services are sent along in the exchange.
            DeviceServices local = new DeviceServices(WhisperLinkUtil.getLocalDevice(true), store.getLocalServices());
            return report(remote.exchangeDeviceServices(local, agent.getTransportCode()), events, agent);
        } catch (Exception e) {
            Log.warning("DiscoveryUtil", "Cannot exchange services with " + device.getUuid() + ": " + e.getMessage());
            return null;
        } finally {
            // The connection is closed on success and failure alike.
            connection.close();
        }
    }

    /** Reports a device whose services are already stored, with those services. */
    public static void handleServicesFound(Device device, DiscoveryStore store, ExplorerEvents events,
            DiscoveryAgent agent, boolean force) {
        // onDeviceRegistered is always called first, even when force is set. Services are reported
        // only when it returns true or force is set.
        if (events.onDeviceRegistered(agent, device) || force) {
            List services = store.getServices(device.getUuid());
            if (services != null) {
                for (Object service : services) {
                    events.onServiceAdded(agent, (Description) service, device);
                }
            }
        }
    }

    /** Reports every device that this agent's transport reached as lost. */
    public static void handleDevicesLost(DiscoveryAgent agent, ExplorerEvents events, WhisperlinkService registrar) {
        // Without an agent or events there is nothing to report to.
        if (agent == null || events == null) {
            return;
        }
        for (Object found : events.getDiscoveryStore().getDevices(false)) {
            Device device = (Device) found;
            // Devices without routes, or without a route under this agent's transport name, are
            // left alone.
            if (device.getRoutes() != null && device.getRoutes().containsKey(agent.getTransportName())) {
                events.onDeviceRemoved(agent, device);
            }
        }
    }
}
