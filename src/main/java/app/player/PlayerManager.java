package app.player;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.discovery2.Description;
import app.discovery2.Device;
import app.discovery2.DeviceCallback;
import app.media.rpc.MediaPlayerClient;
import app.media.rpc.PlayerStatus;
import app.platform.PlatformManager;
import app.util.Connection;

/**
 * The remote media players found on the network, by device uuid, and the one status callback
 * this device hosts for them.
 */
public final class PlayerManager {
    public static final Map<String, PlayerDevice> devices = new ConcurrentHashMap<>();
    public static final Map<String, PlayerDevice> playerDevices = new ConcurrentHashMap<>();
    /** The status callback this device hosts, once the platform hosts it. */
    public static PlayerServiceCallback statusCallback;

    public static String getPackageName() {
        PlatformManager platformManager = PlatformManager.getCurrentInstance();
        return platformManager != null ? platformManager.getPlatformName() : null;
    }

    public static void addDevice(Device device) {
        devices.put(device.getUuid(), new PlayerDevice(device));
    }

    public static void removeDevice(Device device) {
        devices.remove(device.getUuid());
        playerDevices.remove(device.getUuid());
    }

    /** The players that listen for status; each is told of its device's pushes. */
    public static Map<String, PlayerDevice> getPlayerDevices() {
        return playerDevices;
    }

    public static void unregisterDevice(Device device) {
        playerDevices.remove(device.getUuid());
    }

    /** The callback the device should push its status to, or null while none is hosted. */
    public static DeviceCallback describeDevice(Device device) {
        return statusCallback != null ? statusCallback.getDeviceCallback() : null;
    }

    public static DeviceCallback createDeviceManagerDescription() {
        return statusCallback != null ? statusCallback.getDeviceCallback() : null;
    }

    /** A connection to the device's media player, the service the registrar listener watches for. */
    public static Connection openInetSession(Device device) {
        Description description = new Description();
        description.setSid(RegistrarListener.serviceType);
        return new Connection(device, description, new MediaPlayerClient.Factory());
    }

    public static void dispatchStatus(String uuid, PlayerStatus status, long position) {
        PlayerDevice player = uuid == null ? null : playerDevices.get(uuid);
        if (player != null) {
            player.notifyListeners(status, position);
        }
    }
}
