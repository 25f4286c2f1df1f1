/*
 * Callbacks a DiscoveryAgent uses to report devices, services and its own start and stop, along
 * with access to the discovery store and the result processor.
 */
package app.discovery;

import app.discovery2.Description;
import app.discovery2.Device;

public interface ExplorerEvents {

    DiscoveryResultProcessor getResultProcessor();

    void onServiceAdded(DiscoveryAgent agent, Description service, Device device);

    void onServiceRemoved(DiscoveryAgent agent, Description service, Device device);

    DiscoveryStore getDiscoveryStore();

    boolean onDeviceRegistered(DiscoveryAgent agent, Device device);

    void onDeviceRemoved(DiscoveryAgent agent, Device device);

    void onExplorerStarted(DiscoveryAgent agent);

    void onExplorerStopped(DiscoveryAgent agent);

}
