/*
 * Wraps a transport name and its code as a discovery explorer; fromName builds one only for a name
 * in the fixed code table. connect keeps the event sink and service before calling start. A
 * connection change to Wi-Fi or Ethernet calls start, and any other state disconnects.
 * Disconnecting reports this explorer's devices as lost to the stored event sink and service
 * through DiscoveryUtil.
 */
package app.discovery;

import app.discovery2.WhisperlinkService;
import app.util.NetworkState;
import discovery2.DiscoveryUtil;

import java.util.HashMap;
import java.util.Map;

public class TransportMapping extends ExplorerListenerAdapter {
    /**
     * Fixed name-to-code table filled once in the static block; only "inet" and "cloud" are
     * present.
     */
    public static final Map<String, String> TRANSPORT_CODES = new HashMap();
    public final String transportName;
    public final String transportCode;
    public ExplorerEvents explorerEvents;
    public WhisperlinkService service;

    static {
        TRANSPORT_CODES.put("inet", "icinet");
        TRANSPORT_CODES.put("cloud", "ictcomm");
    }

    public TransportMapping(String transportName, String transportCode) {
        this.transportName = transportName;
        this.transportCode = transportCode;
    }

    public static TransportMapping fromName(String name) {
        String transportCode = TRANSPORT_CODES.get(name);
        // Names outside the table give null rather than an exception, so callers must check the
        // result.
        if (transportCode == null) {
            return null;
        }
        return new TransportMapping(name, transportCode);
    }

    public final void start() {
    }

    @Override
    public void onConnectionChanged(NetworkState state) {
        if (state.isWifiEth()) {
            start();
        } else {
            disconnect(false);
        }
    }

    @Override
    public void connect(ExplorerEvents registrar, WhisperlinkService descriptor, ChangeSet changeSet) {
        this.explorerEvents = registrar;
        this.service = descriptor;
        start();
    }

    @Override
    public void disconnect(boolean softDisconnect) {
        // The events and service kept by connect are passed along; softDisconnect does not change
        // what is reported.
        DiscoveryUtil.handleDevicesLost(this, this.explorerEvents, this.service);
    }

    @Override
    public String getTransportCode() {
        return this.transportCode;
    }

    @Override
    public String getTransportName() {
        return this.transportName;
    }
}
