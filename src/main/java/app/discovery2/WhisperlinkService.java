package app.discovery2;

import java.util.List;
import org.apache.thrift.TException;

/**
 * Methods served by the Whisperlink service. The client methods rethrow failures unchecked even
 * where no TException is declared here.
 */
public interface WhisperlinkService {
    void addRegistrarListener(DeviceCallback deviceCallback);

    void cancelSearch(List list) throws TException;

    void clearDiscoveredCache();

    void deregisterCallback(DeviceCallback deviceCallback);

    void deregisterDataExporter(Description description);

    void deregisterService(Description description);

    String getAppId(String str) throws TException;

    List getAllServices();

    List getAvailableExplorers();

    ConnectionInfo getConnectionInfo(String str) throws TException;

    ConnectionInfo getConnectionInfo2(String str) throws TException;

    Device getDevice(String str) throws TException;

    List getDevicesAndAllExplorerRoutes();

    List getFilteredServices(DescriptionFilter descriptionFilter) throws TException;

    List getKnownDevices(DescriptionFilter descriptionFilter);

    List getLocalRegisteredServices();

    List getServicesByDevice(Device device);

    void whisperlinkConsumerInit(String str);

    /**
     * The arguments are the prefix, the physical route id, the port, the required account status
     * and the callback type, matching the client's parameter names.
     */
    DeviceCallback registerCallback(String str, String str2, int i, short s, int i2);

    void registerDataExporter(Description description, List list);

    Description registerService(Description description, List list) throws TException;

    void removeRegistrarListener(DeviceCallback deviceCallback);

    void search(Description description, List list) throws TException;

    void searchAll(Description description, List list, boolean z) throws TException;

    void setDiscoverable(boolean z, int i, List list) throws TException;

    void verifyConnectivity(List list);

    // The same calls under the names other callers use.

    default List findDescriptions(DescriptionFilter filter) throws TException {
        return getFilteredServices(filter);
    }

    default List<Description> findDescriptions(Device device) {
        return getServicesByDevice(device);
    }

    default List getLocalServices() {
        return getLocalRegisteredServices();
    }

    /** Registers a callback and answers with its id. */
    default String createCallbackChannel(String prefix, String internalTransport, int accessLevel, short version, int security) {
        DeviceCallback callback = registerCallback(prefix, internalTransport, accessLevel, version, security);
        return callback != null && callback.callbackService != null ? callback.callbackService.sid : null;
    }
}
