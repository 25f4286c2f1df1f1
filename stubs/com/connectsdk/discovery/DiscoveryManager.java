// Stand-in for Connect SDK (served by no registry): finds TVs that speak Roku's External Control
// Protocol. While started it sends an SSDP M-SEARCH for "roku:ecp" every interval to each address
// in the system property connectsdk.ssdp.targets (host:port, comma-separated; by default the SSDP
// group 239.255.255.250:1900). An answer's LOCATION is the TV's ECP address, whose device
// description gives its name and model. A TV that has not answered for three intervals
// (connectsdk.ssdp.interval, in ms) is removed.
package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.RokuService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiscoveryManager {

    public enum PairingLevel { OFF, ON }

    private static final Pattern LOCATION = Pattern.compile("(?im)^LOCATION:\\s*(\\S+)");
    private static final Pattern ST = Pattern.compile("(?im)^ST:\\s*roku:ecp\\s*$");

    public static DiscoveryManager instance;

    public final Context context;
    public final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();
    public final List<String> serviceTypes = new ArrayList<>();
    /** The TVs found, by ECP address. */
    public final Map<String, ConnectableDevice> devices = new LinkedHashMap<>();
    public List<CapabilityFilter> capabilityFilters = new ArrayList<>();
    public PairingLevel pairingLevel = PairingLevel.OFF;
    public DatagramSocket socket;
    public Thread searchThread;

    public DiscoveryManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DiscoveryManager(context);
        }
    }

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) {
            throw new Error("Call DiscoveryManager.init(Context) first");
        }
        return instance;
    }

    /** Stops the search and forgets the TVs found; the instance stays. */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.onDestroy();
        }
    }

    public void onDestroy() {
        stop();
        synchronized (devices) {
            devices.clear();
        }
    }

    /**
     * Registers only the Roku ECP search type, whereas Connect SDK's default registration adds
     * several TV services and their discovery providers, Roku being just one of them.
     */
    public void registerDefaultDeviceTypes() {
        if (!serviceTypes.contains("roku:ecp")) {
            serviceTypes.add("roku:ecp");
        }
    }

    /**
     * Only stores the level, and nothing in this stub reads it; in Connect SDK the level governs
     * whether devices whose services need pairing are offered.
     */
    public void setPairingLevel(PairingLevel pairingLevel) {
        this.pairingLevel = pairingLevel;
    }

    public void setCapabilityFilters(CapabilityFilter... filters) {
        capabilityFilters = Arrays.asList(filters);
    }

    /** A device passes when any filter passes it, or when there are no filters. */
    public boolean passes(ConnectableDevice device) {
        if (capabilityFilters.isEmpty()) {
            return true;
        }
        for (CapabilityFilter filter : capabilityFilters) {
            if (filter.passes(device)) {
                return true;
            }
        }
        return false;
    }

    /** Adds a listener once and tells it of the TVs already found. */
    public void addListener(DiscoveryManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        for (ConnectableDevice device : found()) {
            Util.runOnUI(() -> listener.onDeviceAdded(this, device));
        }
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    public List<ConnectableDevice> found() {
        synchronized (devices) {
            return new ArrayList<>(devices.values());
        }
    }

    public static long interval() {
        return Long.getLong("connectsdk.ssdp.interval", 10000L);
    }

    public static List<InetSocketAddress> targets() {
        List<InetSocketAddress> targets = new ArrayList<>();
        for (String target : System.getProperty("connectsdk.ssdp.targets", "239.255.255.250:1900").split(",")) {
            int colon = target.trim().lastIndexOf(':');
            targets.add(new InetSocketAddress(target.trim().substring(0, colon), Integer.parseInt(target.trim().substring(colon + 1))));
        }
        return targets;
    }

    /**
     * Takes no Wi-Fi multicast lock, while Connect SDK's discovery manager acquires one when it
     * starts searching.
     */
    public synchronized void start() {
        if (searchThread != null || serviceTypes.isEmpty()) {
            return;
        }
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(200);
        } catch (IOException e) {
            for (DiscoveryManagerListener listener : listeners) {
                Util.runOnUI(() -> listener.onDiscoveryFailed(this, new com.connectsdk.service.command.ServiceCommandError(0, e.getMessage())));
            }
            return;
        }
        DatagramSocket searchSocket = socket;
        searchThread = new Thread(() -> search(searchSocket), "ssdp-search");
        searchThread.setDaemon(true);
        searchThread.start();
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
        }
        socket = null;
        searchThread = null;
    }

    private void search(DatagramSocket searchSocket) {
        byte[] buffer = new byte[2048];
        while (!searchSocket.isClosed()) {
            long now = System.currentTimeMillis();
            try {
                for (InetSocketAddress target : targets()) {
                    String request = "M-SEARCH * HTTP/1.1\r\nHOST: " + target.getHostString() + ":" + target.getPort()
                            + "\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: roku:ecp\r\n\r\n";
                    byte[] data = request.getBytes(StandardCharsets.US_ASCII);
                    searchSocket.send(new DatagramPacket(data, data.length, target));
                }
                while (System.currentTimeMillis() - now < interval()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        searchSocket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    onAnswer(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII));
                }
            } catch (IOException e) {
                if (searchSocket.isClosed()) {
                    return;
                }
            }
            removeSilent(System.currentTimeMillis() - 3 * interval());
        }
    }

    /** Handles one answer to the search: a new TV is described and added, a known one is seen again. */
    public void onAnswer(String answer) {
        Matcher location = LOCATION.matcher(answer);
        if (!ST.matcher(answer).find() || !location.find()) {
            return;
        }
        String baseUrl = location.group(1);
        synchronized (devices) {
            ConnectableDevice known = devices.get(baseUrl);
            // A TV seen again only gets a new detection time, and this stub never calls
            // onDeviceUpdated, while Connect SDK calls it when a known device's services change.
            if (known != null) {
                known.lastDetection = System.currentTimeMillis();
                return;
            }
        }
        ConnectableDevice device;
        try {
            RokuService service = new RokuService(baseUrl);
            String description = service.request("GET", "");
            device = new ConnectableDevice(new URL(baseUrl).getHost(), tag(description, "friendlyName"),
                    tag(description, "modelName"), tag(description, "modelNumber"), service);
        } catch (IOException e) {
            return;
        }
        if (!passes(device)) {
            return;
        }
        synchronized (devices) {
            if (devices.containsKey(baseUrl)) {
                return;
            }
            devices.put(baseUrl, device);
        }
        for (DiscoveryManagerListener listener : listeners) {
            Util.runOnUI(() -> listener.onDeviceAdded(this, device));
        }
    }

    /** Removes the TVs not seen since the given time. */
    public void removeSilent(long seenBefore) {
        List<ConnectableDevice> removed = new ArrayList<>();
        synchronized (devices) {
            devices.values().removeIf(device -> {
                if (device.lastDetection < seenBefore) {
                    removed.add(device);
                    return true;
                }
                return false;
            });
        }
        for (ConnectableDevice device : removed) {
            for (DiscoveryManagerListener listener : listeners) {
                Util.runOnUI(() -> listener.onDeviceRemoved(this, device));
            }
        }
    }

    public static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? RokuService.unescape(m.group(1).trim()) : null;
    }
}
