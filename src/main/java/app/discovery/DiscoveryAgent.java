/*
 * Contract for a discovery transport: connect hands it an event sink, a service and a change set,
 * and the other calls start, pause, resume, reset, cancel or disconnect it and report its
 * transport name and code.
 */
package app.discovery;

import app.discovery2.WhisperlinkService;
import app.util.NetworkState;

public interface DiscoveryAgent {
    void begin();

    void onConnectionChanged(NetworkState networkState);

    void notifyChanges(ChangeSet changes, boolean add);

    void connect(ExplorerEvents explorerEvents, WhisperlinkService whisperlinkService, ChangeSet changeSet);

    void disconnect(boolean softDisconnect);

    String getTransportCode();

    void cancel();

    String getTransportName();

    void pause();

    void reset();

    void setEnabled(boolean enabled);

    void resume();
}
