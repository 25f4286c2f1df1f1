package app.player;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import android.content.Context;

import org.apache.thrift.TException;

import app.discovery2.Description;
import app.discovery2.Device;
import app.discovery2.DeviceCallback;
import app.discovery2.WhisperlinkService;
import app.media.rpc.MediaPlayerClient;
import app.media.rpc.PlayerStatus;
import app.platform.PlatformManager;
import app.platform.ServiceContext;
import app.util.Connection;
import app.util.WhisperLinkUtil;
import app.util.Log;
import app.util.ThreadUtils;
import calbedor.server.ServiceProcessor;
import calbedor.server.TransportServer;

/**
 * The remote media players found on the network, by device uuid, and the one status callback
 * this device hosts for them.
 */
public final class PlayerManager {
    /** The service id under which devices offer their media player. */
    public static final String SERVICE_ID = "media.player";
    /**
     * Every player device seen, by uuid; a second sighting of a uuid replaces its entry.
     */
    public static final Map<String, PlayerDevice> devices = new ConcurrentHashMap<>();
    /**
     * Kept apart from devices: removeDevice clears both maps, unregisterDevice only this one.
     */
    public static final Map<String, PlayerDevice> playerDevices = new ConcurrentHashMap<>();
    /** The status callback this device hosts, once the platform hosts it. */
    public static PlayerServiceCallback statusCallback;

    /** Threads of the callback server: the connections that the registrar and the players keep open to it. */
    public static final int CALLBACK_THREADS = 10;
    /** The server that hosts the status callback and the registrar listener. */
    public static TransportServer callbackServer;
    public static RegistrarListener registrarListener;
    /**
     * Never reset, so after a failed start a later call to start does nothing in this process.
     */
    static boolean starting;

    /** Starts the device-link core and the search for media players, once per process and off the main thread. */
    public static synchronized void start(final Context context) {
        if (starting) {
            return;
        }
        starting = true;
        ThreadUtils.executeNamed("PlayerManager_start", new Runnable() {
            @Override
            public void run() {
                try {
                    // The platform must be running before discover opens its server and a
                    // registrar session.
                    PlatformManager.createDefault(new ServiceContext(context)).start();
                    discover();
                } catch (TException e) {
                    // The failure is only logged, and starting stays true.
                    Log.errorWithError("PlayerManager", "The device-link core did not start", e);
                }
            }
        });
    }

    /** Hosts the status callback and the registrar listener, then asks the registrar to search for players. */
    public static void discover() throws TException {
        PlayerServiceCallback callback = new PlayerServiceCallback();
        registrarListener = new RegistrarListener(SERVICE_ID);
        callbackServer = WhisperLinkUtil.createDefaultServer(new ServiceProcessor[]{callback, registrarListener}, CALLBACK_THREADS);
        // The server starts before the registrar learns of the listener, so the first device
        // callback has somewhere to arrive.
        callbackServer.start();
        // Published only after the server is running, so getStatusCallback stays null until pushes
        // can be received.
        statusCallback = callback;
        Connection connection = WhisperLinkUtil.openRegistrarSession();
        try {
            WhisperlinkService registrar = (WhisperlinkService) connection.getClient();
            registrar.addRegistrarListener(registrarListener.getDeviceCallback());
            Description player = new Description();
            player.setSid(SERVICE_ID);
            registrar.searchAll(player, null, true);
        } finally {
            // The registrar session is closed whether or not the search request succeeds.
            connection.close();
        }
    }

    public static String getPackageName() {
        PlatformManager platformManager = PlatformManager.getCurrentInstance();
        // Null while no platform is current.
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

    /** The callback a device should push its status to, or null while none is hosted. */
    public static DeviceCallback getStatusCallback() {
        return statusCallback != null ? statusCallback.getDeviceCallback() : null;
    }

    /** A connection to the device's media player, the service the registrar listener watches for. */
    public static Connection openInetSession(Device device) {
        Description description = new Description();
        // Uses the registrar listener's service type, not SERVICE_ID directly.
        description.setSid(RegistrarListener.serviceType);
        return new Connection(device, description, new MediaPlayerClient.Factory());
    }

    public static void dispatchStatus(String uuid, PlayerStatus status, long position) {
        // ConcurrentHashMap throws on a null key, hence the uuid check before get.
        PlayerDevice player = uuid == null ? null : playerDevices.get(uuid);
        if (player != null) {
            player.notifyListeners(status, position);
        }
    }
}
