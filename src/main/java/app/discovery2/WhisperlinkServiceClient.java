/*
 * Blocking Thrift client for the discovery service: every public method sends one CALL message
 * through outputProtocol and then waits for the matching reply on inputProtocol. Each operation is
 * split into a send_ helper that writes the header and args struct and flushes, and a recv_ helper
 * that checks the reply and decodes the result struct. The seqId field ties the two halves
 * together, so each send must be followed by its own recv before any other call uses the same
 * client. Exception replies and missing results surface as TApplicationException, and all checked
 * exceptions leave through sneakyThrow.
 */
package app.discovery2;

import java.util.List;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;

public class WhisperlinkServiceClient implements TServiceClient, WhisperlinkService {
    /**
     * Sequence number of the last request sent. Each send_ pre-increments it and each recv_
     * accepts only a reply carrying the same value: a new client sends 1 first, and after two
     * calls the third sends 3 and expects 3 back. Past Integer.MAX_VALUE the increment wraps to
     * Integer.MIN_VALUE, and the equality check is unaffected.
     */
    public int seqId;
    /**
     * Source of replies; this is the same object as outputProtocol when the client comes from the
     * one-argument factory method.
     */
    public TProtocol inputProtocol;
    /**
     * Sink for requests; every send_ flushes its transport after writing a message.
     */
    public TProtocol outputProtocol;

    public TProtocol getInputProtocol() {
        return inputProtocol;
    }

    public TProtocol getOutputProtocol() {
        return outputProtocol;
    }

    /**
     * Thrift client factory; each call builds a separate client whose seqId starts at 0, so two
     * clients never share sequence numbers.
     */
    public static class ClientFactory implements TServiceClientFactory {
        @Override
        public WhisperlinkServiceClient getClient(TProtocol input, TProtocol output) {
            return new WhisperlinkServiceClient(input, output);
        }

        public ClientFactory() {
        }

        /**
         * Passes one protocol as both input and output, so requests and replies travel over a
         * single transport.
         */
        @Override
        public WhisperlinkServiceClient getClient(TProtocol iprot) {
            return new WhisperlinkServiceClient(iprot, iprot);
        }
    }

    /**
     * Only stores the protocols; nothing is read or written until the first call.
     */
    public WhisperlinkServiceClient(TProtocol iprot, TProtocol oprot) {
        this.inputProtocol = iprot;
        this.outputProtocol = oprot;
    }

    /**
     * Runs the whole round trip for setDiscoverable. Any Throwable from either half, including the
     * TApplicationException raised by recv_, is rethrown as the same object through sneakyThrow.
     * That is why this override can drop the throws TException that the interface declares, while
     * callers may still see that checked exception.
     */
    @Override
    public void setDiscoverable(boolean discoverable, int action, List explorer_ids) {
        try {
            send_setDiscoverable(discoverable, action, explorer_ids);
            recv_setDiscoverable();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes the CALL header with the method name and the freshly incremented seqId, then the
     * arguments, then the message end.
     */
    private void send_setDiscoverable(boolean discoverable, int action, List explorer_ids) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("setDiscoverable", TMessageType.CALL, ++this.seqId));
        new SetDiscoverableArgs(discoverable, action, explorer_ids).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        // The flush pushes any buffered bytes onto the transport; recv_ blocks reading the reply
        // right after this, so the request has to leave first.
        this.outputProtocol.getTransport().flush();
    }

    /**
     * Reads the reply header first. Type 3 is Thrift's EXCEPTION message type: the body is decoded
     * as a TApplicationException, the message is closed, and that exception is thrown. A seqid
     * other than the current seqId raises BAD_SEQUENCE_ID. Only after both checks is the result
     * struct read; for this void call it carries no value, so a normal return is the sole sign of
     * success.
     */
    private void recv_setDiscoverable() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            // Closing the message before throwing leaves the protocol past this reply, ready for
            // the next call.
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setDiscoverable failed: out of sequence response");
        } else {
            new SetDiscoverableResult().read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
        }
    }

    /**
     * Fetches the services registered locally; the request has no parameters, so the args struct
     * is empty.
     */
    @Override
    public List getLocalRegisteredServices() {
        try {
            send_getLocalRegisteredServices();
            return recv_getLocalRegisteredServices();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_getLocalRegisteredServices() throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("getLocalRegisteredServices", TMessageType.CALL, ++this.seqId));
        new GetLocalRegisteredServicesArgs().write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    /**
     * Runs the same header checks as every recv_. The list comes from the services field; if that
     * field is still null after reading, the call fails with MISSING_RESULT, so this client never
     * returns null here. An empty list is a valid answer and is returned as is.
     */
    private List recv_getLocalRegisteredServices() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getLocalRegisteredServices failed: out of sequence response");
        } else {
            GetLocalRegisteredServicesResult result = new GetLocalRegisteredServicesResult();
            result.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (result.services != null) {
                return result.services;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getLocalRegisteredServices failed: unknown result");
        }
    }

    /**
     * Asks the server to drop a registrar listener; the DeviceCallback is serialized inside
     * RemoveRegistrarListenerArgs and the void reply is only drained.
     */
    @Override
    public void removeRegistrarListener(DeviceCallback listener) {
        try {
            send_removeRegistrarListener(listener);
            recv_removeRegistrarListener();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_removeRegistrarListener(DeviceCallback listener) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("removeRegistrarListener", TMessageType.CALL, ++this.seqId));
        // The listener is written into the request here, and this client keeps no reference to it
        // afterwards.
        new RemoveRegistrarListenerArgs(listener).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private void recv_removeRegistrarListener() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "removeRegistrarListener failed: out of sequence response");
        } else {
            new RemoveRegistrarListenerResult().read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
        }
    }

    /**
     * Stops searches on the listed explorers. The interface declares throws TException and this
     * override does not, yet a TException from the transport still reaches the caller unchanged
     * through sneakyThrow.
     */
    @Override
    public void cancelSearch(List explorer_ids) {
        try {
            send_cancelSearch(explorer_ids);
            recv_cancelSearch();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_cancelSearch(List explorer_ids) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("cancelSearch", TMessageType.CALL, ++this.seqId));
        new CancelSearchArgs(explorer_ids).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private void recv_cancelSearch() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            // A mismatch here means the reply answers some other request, for example when two
            // calls overlap on this client.
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "cancelSearch failed: out of sequence response");
        } else {
            new CancelSearchResult().read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
        }
    }

    /**
     * Returns every device together with its routes over all explorers, taken from the reply's
     * success field.
     */
    @Override
    public List getDevicesAndAllExplorerRoutes() {
        try {
            send_getDevicesAndAllExplorerRoutes();
            return recv_getDevicesAndAllExplorerRoutes();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_getDevicesAndAllExplorerRoutes() throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("getDevicesAndAllExplorerRoutes", TMessageType.CALL, ++this.seqId));
        new GetDevicesAndAllExplorerRoutesArgs().write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private List recv_getDevicesAndAllExplorerRoutes() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDevicesAndAllExplorerRoutes failed: out of sequence response");
        } else {
            GetDevicesAndAllExplorerRoutesResult result = new GetDevicesAndAllExplorerRoutesResult();
            result.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // This result class keeps its list in a field named success, while others use
            // services, devices or explorers; each null check must read the field of its own
            // result class.
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDevicesAndAllExplorerRoutes failed: unknown result");
        }
    }

    /**
     * Counterpart of removeRegistrarListener: same argument shape, sent under the message name
     * addRegistrarListener with its own args and result classes.
     */
    @Override
    public void addRegistrarListener(DeviceCallback listener) {
        try {
            send_addRegistrarListener(listener);
            recv_addRegistrarListener();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_addRegistrarListener(DeviceCallback listener) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("addRegistrarListener", TMessageType.CALL, ++this.seqId));
        new AddRegistrarListenerArgs(listener).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private void recv_addRegistrarListener() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "addRegistrarListener failed: out of sequence response");
        } else {
            new AddRegistrarListenerResult().read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
        }
    }

    /**
     * Returns a raw List, which still overrides the interface's List<Description> through
     * unchecked conversion; the element type depends on what GetServicesByDeviceResult decodes
     * into its services field.
     */
    @Override
    public List getServicesByDevice(Device device) {
        try {
            send_getServicesByDevice(device);
            return recv_getServicesByDevice();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_getServicesByDevice(Device device) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("getServicesByDevice", TMessageType.CALL, ++this.seqId));
        new GetServicesByDeviceArgs(device).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private List recv_getServicesByDevice() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getServicesByDevice failed: out of sequence response");
        } else {
            GetServicesByDeviceResult result = new GetServicesByDeviceResult();
            result.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // A null services field raises MISSING_RESULT, so a device with no services must come
            // back as an empty list to succeed.
            if (result.services != null) {
                return result.services;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getServicesByDevice failed: unknown result");
        }
    }

    /**
     * Sends the filter in GetFilteredServicesArgs and returns the success list from the reply, or
     * raises MISSING_RESULT when it is absent.
     */
    @Override
    public List getFilteredServices(DescriptionFilter filter) {
        try {
            send_getFilteredServices(filter);
            return recv_getFilteredServices();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_getFilteredServices(DescriptionFilter filter) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("getFilteredServices", TMessageType.CALL, ++this.seqId));
        new GetFilteredServicesArgs(filter).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private List recv_getFilteredServices() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getFilteredServices failed: out of sequence response");
        } else {
            GetFilteredServicesResult result = new GetFilteredServicesResult();
            result.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getFilteredServices failed: unknown result");
        }
    }

    /**
     * Registers the description for the given explorers and returns the Description the server
     * sends back, not the argument; a reply without one fails with MISSING_RESULT.
     */
    @Override
    public Description registerService(Description description, List readExplorers) {
        try {
            send_registerService(description, readExplorers);
            return recv_registerService();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_registerService(Description description, List readExplorers) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("registerService", TMessageType.CALL, ++this.seqId));
        new RegisterServiceArgs(description, readExplorers).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private Description recv_registerService() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerService failed: out of sequence response");
        } else {
            RegisterServiceResult result = new RegisterServiceResult();
            result.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "registerService failed: unknown result");
        }
    }

    /**
     * The five parameters go into RegisterCallbackArgs in the same order; the resulting
     * DeviceCallback comes from the reply's listener field.
     */
    @Override
    public DeviceCallback registerCallback(String prefix, String physicalRouteId, int port, short requiredAccountStatus, int callbackType) {
        try {
            send_registerCallback(prefix, physicalRouteId, port, requiredAccountStatus, callbackType);
            return recv_registerCallback();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_registerCallback(String prefix, String physicalRouteId, int port, short requiredAccountStatus, int callbackType) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("registerCallback", TMessageType.CALL, ++this.seqId));
        new RegisterCallbackArgs(prefix, physicalRouteId, port, requiredAccountStatus, callbackType).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private DeviceCallback recv_registerCallback() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerCallback failed: out of sequence response");
        } else {
            RegisterCallbackResult result = new RegisterCallbackResult();
            result.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // A null listener raises MISSING_RESULT, so createCallbackChannel in the interface
            // never gets a null callback from this client, only possibly a null callbackService.
            if (result.listener != null) {
                return result.listener;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "registerCallback failed: unknown result");
        }
    }

    /**
     * Sends the id inside WhisperlinkConsumerInitArgs, which omits field 1 when the id is null, so
     * a null id reaches the server as an empty struct. The reply is drained by
     * WhisperlinkConsumerInitResult, which skips every field.
     */
    @Override
    public void whisperlinkConsumerInit(String id) {
        try {
            send_whisperlinkConsumerInit(id);
            recv_whisperlinkConsumerInit();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_whisperlinkConsumerInit(String id) throws TException {
        // seqId is incremented before anything is written, so even when the write fails the
        // counter has moved on, and the next call's reply is matched against the new value.
        this.outputProtocol.writeMessageBegin(new TMessage("whisperlinkConsumerInit", TMessageType.CALL, ++this.seqId));
        new WhisperlinkConsumerInitArgs(id).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private void recv_whisperlinkConsumerInit() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "whisperlinkConsumerInit failed: out of sequence response");
        } else {
            new WhisperlinkConsumerInitResult().read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
        }
    }

    /**
     * Registers a data exporter for the given explorers; unlike registerService, nothing comes
     * back to the caller.
     */
    @Override
    public void registerDataExporter(Description description, List readExplorers) {
        try {
            send_registerDataExporter(description, readExplorers);
            recv_registerDataExporter();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_registerDataExporter(Description description, List readExplorers) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("registerDataExporter", TMessageType.CALL, ++this.seqId));
        new RegisterDataExporterArgs(description, readExplorers).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private void recv_registerDataExporter() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerDataExporter failed: out of sequence response");
        } else {
            new RegisterDataExporterResult().read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
        }
    }

    /**
     * Removes a data exporter; the void reply is only drained, so a normal return is the only sign
     * that it worked.
     */
    @Override
    public void deregisterDataExporter(Description dataExporter) {
        try {
            send_deregisterDataExporter(dataExporter);
            recv_deregisterDataExporter();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_deregisterDataExporter(Description dataExporter) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("deregisterDataExporter", TMessageType.CALL, ++this.seqId));
        new DeregisterDataExporterArgs(dataExporter).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private void recv_deregisterDataExporter() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deregisterDataExporter failed: out of sequence response");
        } else {
            new DeregisterDataExporterResult().read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
        }
    }

    /**
     * Looks up the app id for a service UUID, passed in GetAppIdArgs.
     */
    @Override
    public String getAppId(String serviceUuid) {
        try {
            send_getAppId(serviceUuid);
            return recv_getAppId();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_getAppId(String serviceUuid) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("getAppId", TMessageType.CALL, ++this.seqId));
        new GetAppIdArgs(serviceUuid).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private String recv_getAppId() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getAppId failed: out of sequence response");
        } else {
            GetAppIdResult result = new GetAppIdResult();
            result.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // A null appId in the reply raises MISSING_RESULT rather than being returned as null.
            if (result.appId != null) {
                return result.appId;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getAppId failed: unknown result");
        }
    }

    /**
     * Fetches connection information for the given service id from the reply's success field.
     */
    @Override
    public ConnectionInfo getConnectionInfo(String service_id) {
        try {
            send_getConnectionInfo(service_id);
            return recv_getConnectionInfo();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_getConnectionInfo(String service_id) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("getConnectionInfo", TMessageType.CALL, ++this.seqId));
        new GetConnectionInfoArgs(service_id).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private ConnectionInfo recv_getConnectionInfo() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getConnectionInfo failed: out of sequence response");
        } else {
            GetConnectionInfoResult result = new GetConnectionInfoResult();
            result.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // A reply without connection info is reported as MISSING_RESULT instead of a null
            // return.
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getConnectionInfo failed: unknown result");
        }
    }

    /**
     * Same shape as getConnectionInfo, but sent under the name getConnectionInfo2 with its own
     * args and result classes, so the server handles it as a separate operation.
     */
    @Override
    public ConnectionInfo getConnectionInfo2(String service_id) {
        try {
            send_getConnectionInfo2(service_id);
            return recv_getConnectionInfo2();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_getConnectionInfo2(String service_id) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("getConnectionInfo2", TMessageType.CALL, ++this.seqId));
        new GetConnectionInfo2Args(service_id).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private ConnectionInfo recv_getConnectionInfo2() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getConnectionInfo2 failed: out of sequence response");
        } else {
            GetConnectionInfo2Result result = new GetConnectionInfo2Result();
            result.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getConnectionInfo2 failed: unknown result");
        }
    }

    /**
     * Lists all services; the list comes from the services field, and a null one raises
     * MISSING_RESULT.
     */
    @Override
    public List getAllServices() {
        try {
            send_getAllServices();
            return recv_getAllServices();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_getAllServices() throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("getAllServices", TMessageType.CALL, ++this.seqId));
        new GetAllServicesArgs().write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private List recv_getAllServices() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getAllServices failed: out of sequence response");
        } else {
            GetAllServicesResult result = new GetAllServicesResult();
            result.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (result.services != null) {
                return result.services;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getAllServices failed: unknown result");
        }
    }

    /**
     * Removes a registered service; success is shown only by a normal return from the void reply.
     */
    @Override
    public void deregisterService(Description description) {
        try {
            send_deregisterService(description);
            recv_deregisterService();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_deregisterService(Description description) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("deregisterService", TMessageType.CALL, ++this.seqId));
        new DeregisterServiceArgs(description).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private void recv_deregisterService() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deregisterService failed: out of sequence response");
        } else {
            new DeregisterServiceResult().read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
        }
    }

    /**
     * Asks the server to clear its discovered cache; no arguments are sent and nothing comes back.
     */
    @Override
    public void clearDiscoveredCache() {
        try {
            send_clearDiscoveredCache();
            recv_clearDiscoveredCache();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_clearDiscoveredCache() throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("clearDiscoveredCache", TMessageType.CALL, ++this.seqId));
        new ClearDiscoveredCacheArgs().write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private void recv_clearDiscoveredCache() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "clearDiscoveredCache failed: out of sequence response");
        } else {
            new ClearDiscoveredCacheResult().read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
        }
    }

    /**
     * Deregisters a callback; the DeviceCallback travels in DeregisterCallbackArgs and the reply
     * is only drained.
     */
    @Override
    public void deregisterCallback(DeviceCallback listener) {
        try {
            send_deregisterCallback(listener);
            recv_deregisterCallback();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_deregisterCallback(DeviceCallback listener) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("deregisterCallback", TMessageType.CALL, ++this.seqId));
        new DeregisterCallbackArgs(listener).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private void recv_deregisterCallback() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deregisterCallback failed: out of sequence response");
        } else {
            new DeregisterCallbackResult().read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
        }
    }

    /**
     * Sends the list of service UUIDs to check; any failure reaches the caller only as a thrown
     * exception.
     */
    @Override
    public void verifyConnectivity(List serviceUuids) {
        try {
            send_verifyConnectivity(serviceUuids);
            recv_verifyConnectivity();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_verifyConnectivity(List serviceUuids) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("verifyConnectivity", TMessageType.CALL, ++this.seqId));
        new VerifyConnectivityArgs(serviceUuids).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private void recv_verifyConnectivity() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "verifyConnectivity failed: out of sequence response");
        } else {
            new VerifyConnectivityResult().read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
        }
    }

    /**
     * Starts a search for the description on the filtered explorers; this call returns once the
     * reply is read and carries no results itself.
     */
    @Override
    public void search(Description description, List explorerFilter) {
        try {
            send_search(description, explorerFilter);
            recv_search();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_search(Description description, List explorerFilter) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("search", TMessageType.CALL, ++this.seqId));
        new SearchArgs(description, explorerFilter).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private void recv_search() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "search failed: out of sequence response");
        } else {
            new SearchResult().read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
        }
    }

    /**
     * Like search, plus the clearExistingResults flag, which travels to the server in
     * SearchAllArgs.
     */
    @Override
    public void searchAll(Description description, List explorerFilter, boolean clearExistingResults) {
        try {
            send_searchAll(description, explorerFilter, clearExistingResults);
            recv_searchAll();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_searchAll(Description description, List explorerFilter, boolean clearExistingResults) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("searchAll", TMessageType.CALL, ++this.seqId));
        new SearchAllArgs(description, explorerFilter, clearExistingResults).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private void recv_searchAll() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "searchAll failed: out of sequence response");
        } else {
            new SearchAllResult().read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
        }
    }

    /**
     * Lists the available explorers from the reply's explorers field.
     */
    @Override
    public List getAvailableExplorers() {
        try {
            send_getAvailableExplorers();
            return recv_getAvailableExplorers();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_getAvailableExplorers() throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("getAvailableExplorers", TMessageType.CALL, ++this.seqId));
        new GetAvailableExplorersArgs().write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private List recv_getAvailableExplorers() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getAvailableExplorers failed: out of sequence response");
        } else {
            GetAvailableExplorersResult result = new GetAvailableExplorersResult();
            result.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // A null explorers field raises MISSING_RESULT; an empty list is returned normally.
            if (result.explorers != null) {
                return result.explorers;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getAvailableExplorers failed: unknown result");
        }
    }

    /**
     * Returns the devices matching the filter, taken from the reply's devices field.
     */
    @Override
    public List getKnownDevices(DescriptionFilter descriptionFilter) {
        try {
            send_getKnownDevices(descriptionFilter);
            return recv_getKnownDevices();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_getKnownDevices(DescriptionFilter descriptionFilter) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("getKnownDevices", TMessageType.CALL, ++this.seqId));
        new GetKnownDevicesArgs(descriptionFilter).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private List recv_getKnownDevices() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getKnownDevices failed: out of sequence response");
        } else {
            GetKnownDevicesResult result = new GetKnownDevicesResult();
            result.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (result.devices != null) {
                return result.devices;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getKnownDevices failed: unknown result");
        }
    }

    /**
     * Fetches one device by id; a reply with no device raises MISSING_RESULT rather than returning
     * null.
     */
    @Override
    public Device getDevice(String device_id) {
        try {
            send_getDevice(device_id);
            return recv_getDevice();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void send_getDevice(String device_id) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage("getDevice", TMessageType.CALL, ++this.seqId));
        new GetDeviceArgs(device_id).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();
    }

    private Device recv_getDevice() throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == (byte) 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        } else if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDevice failed: out of sequence response");
        } else {
            GetDeviceResult result = new GetDeviceResult();
            result.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDevice failed: unknown result");
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at run time and the
        // original object is thrown with its own type and stack trace. At each call site T is
        // inferred as RuntimeException, so callers need no throws clause, and the RuntimeException
        // return type lets them write throw sneakyThrow(...) so the compiler treats the catch
        // block as never completing.
        throw (T) thrown;
    }
}
