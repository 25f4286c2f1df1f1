// Stand-in for Connect SDK (served by no registry): a TV found on the network, reached through
// its ECP service.
package com.connectsdk.device;

import com.connectsdk.core.Util;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.RokuService;
import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.command.ServiceCommandError;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds exactly one ECP service, whereas a Connect SDK device holds a set of services and answers
 * capability questions across all of them.
 */
public class ConnectableDevice {
    public final String ipAddress;
    public final String friendlyName;
    public final String modelName;
    public final String modelNumber;
    public final RokuService service;
    public final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();
    public DeviceService.PairingType pairingType = DeviceService.PairingType.NONE;
    public volatile boolean connected;
    public String lastSeenOnWifi;
    public long lastConnected;
    public long lastDetection;

    public ConnectableDevice(String ipAddress, String friendlyName, String modelName, String modelNumber, RokuService service) {
        this.ipAddress = ipAddress;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        this.modelNumber = modelNumber;
        this.service = service;
        this.lastDetection = System.currentTimeMillis();
    }

    public <T extends CapabilityMethods> T getCapability(Class<T> controllerClass) {
        return controllerClass.isInstance(service) ? controllerClass.cast(service) : null;
    }

    public boolean hasCapability(String capability) {
        return service.hasCapability(capability);
    }

    public boolean isConnected() {
        return connected;
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only stores the type, and nothing here reads it or hands it on to the service; in Connect
     * SDK the type is passed on to each of the device's services.
     */
    public void setPairingType(DeviceService.PairingType pairingType) {
        this.pairingType = pairingType;
    }

    /** Checks that the TV answers, then reports the device ready. */
    public void connect() {
        service.executor.execute(() -> {
            try {
                service.request("GET", "");
                connected = true;
                lastConnected = System.currentTimeMillis();
                Util.runOnUI(() -> {
                    for (ConnectableDeviceListener listener : listeners) {
                        listener.onDeviceReady(this);
                    }
                });
            } catch (IOException e) {
                Util.runOnUI(() -> {
                    for (ConnectableDeviceListener listener : listeners) {
                        listener.onConnectionFailed(this, new ServiceCommandError(0, e.getMessage()));
                    }
                });
            }
        });
    }

    public void disconnect() {
        if (!connected) {
            return;
        }
        connected = false;
        Util.runOnUI(() -> {
            for (ConnectableDeviceListener listener : listeners) {
                listener.onDeviceDisconnected(this);
            }
        });
    }

    /** ECP needs no pairing, so a key is not needed. */
    public void sendPairingKey(String pairingKey) {
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getLastKnownIPAddress() {
        return ipAddress;
    }

    public String getLastSeenOnWifi() {
        return lastSeenOnWifi;
    }

    public long getLastConnected() {
        return lastConnected;
    }

    public long getLastDetection() {
        return lastDetection;
    }
}
