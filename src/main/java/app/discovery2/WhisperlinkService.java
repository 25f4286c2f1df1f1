/*
 * Declares the discovery operations that WhisperlinkServiceClient carries out as Thrift calls:
 * registering and removing services, data exporters and callbacks, searching through explorers,
 * and listing devices and services. createCallbackChannel is the only method with a body; it
 * builds on registerCallback and reduces the returned DeviceCallback to the sid of its
 * callbackService.
 */
package app.discovery2;

import java.util.List;
import org.apache.thrift.TException;

public interface WhisperlinkService {
    void addRegistrarListener(DeviceCallback deviceCallback);

    void cancelSearch(List explorerIds) throws TException;

    void clearDiscoveredCache();

    void deregisterCallback(DeviceCallback deviceCallback);

    void deregisterDataExporter(Description description);

    void deregisterService(Description description);

    String getAppId(String serviceUuid) throws TException;

    List getAllServices();

    List getAvailableExplorers();

    ConnectionInfo getConnectionInfo(String serviceId) throws TException;

    ConnectionInfo getConnectionInfo2(String serviceId) throws TException;

    Device getDevice(String deviceId) throws TException;

    List getDevicesAndAllExplorerRoutes();

    List getFilteredServices(DescriptionFilter descriptionFilter) throws TException;

    List getKnownDevices(DescriptionFilter descriptionFilter);

    List getLocalRegisteredServices();

    List<Description> getServicesByDevice(Device device);

    void whisperlinkConsumerInit(String id);

    DeviceCallback registerCallback(String prefix, String physicalRouteId, int port, short requiredAccountStatus, int callbackType);

    void registerDataExporter(Description description, List readExplorers);

    Description registerService(Description description, List readExplorers) throws TException;

    void removeRegistrarListener(DeviceCallback deviceCallback);

    void search(Description description, List explorerFilter) throws TException;

    void searchAll(Description description, List explorerFilter, boolean clearExistingResults) throws TException;

    void setDiscoverable(boolean discoverable, int action, List explorerIds) throws TException;

    void verifyConnectivity(List serviceUuids);

    /** Registers a callback and answers with its id. */
    default String createCallbackChannel(String prefix, String internalTransport, int accessLevel, short version, int security) {
        // Forwards its five arguments to registerCallback by position, so prefix,
        // internalTransport, accessLevel, version and security fill prefix, physicalRouteId, port,
        // requiredAccountStatus and callbackType in turn.
        DeviceCallback callback = registerCallback(prefix, internalTransport, accessLevel, version, security);
        // Answers null when either the callback or its callbackService is null, instead of
        // throwing; with WhisperlinkServiceClient a null callback never arrives here, since that
        // client raises MISSING_RESULT first.
        return callback != null && callback.callbackService != null ? callback.callbackService.sid : null;
    }
}
