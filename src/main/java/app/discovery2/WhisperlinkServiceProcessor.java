/*
 * Server-side dispatcher that turns one incoming Thrift message into a call on a
 * WhisperlinkService and writes the reply. dispatch compares the method name against each
 * supported call in turn. The matching branch decodes its args struct, closes the input message,
 * calls the service, puts any return value into a result struct, then writes a REPLY message under
 * the caller's sequence id and flushes it. Every supported call gets a reply, even when the
 * service method returns nothing. Unknown names and protocol errors are answered with an EXCEPTION
 * message instead.
 */
package app.discovery2;

import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;

/**
 * The only state is the service reference, so each dispatch call is handled independently of the
 * ones before it.
 */
public class WhisperlinkServiceProcessor implements TProcessor {

  /**
   * Read on every dispatch, so replacing it affects later messages only.
   */
  public WhisperlinkService service;

  public WhisperlinkServiceProcessor(WhisperlinkService service) {
    this.service = service;
  }

  @Override
  public boolean process(TProtocol in, TProtocol out) throws TException {
    // Passing null makes dispatch read the message header itself.
    return dispatch(in, out, null);
  }

  /**
   * The header can be passed in when a caller has already read it to choose this processor;
   * otherwise it is read here. Returns false only when argument decoding throws TProtocolException; a reply
   * with an error is still written in that case.
   */
  public boolean dispatch(TProtocol in, TProtocol out, TMessage msg)
          throws TException {
    if (msg == null) msg = in.readMessageBegin();
    // seq is kept so every REPLY and EXCEPTION message echoes the caller's sequence id, letting
    // the caller pair the reply with its request.
    int seq = msg.seqid;
    try {
      // Every branch follows the same order. readMessageEnd runs before the service call, so the
      // request is fully consumed before any work starts. The reply is written only after the
      // service returns, so an exception other than TProtocolException thrown by the service
      // leaves dispatch with no reply written.
      if (msg.name.equals("registerService")) {
        RegisterServiceArgs args = new RegisterServiceArgs();
        args.read(in);
        in.readMessageEnd();

        RegisterServiceResult result = new RegisterServiceResult();
        // The return value goes into result.success, and this code sets no other result field.
        result.success = service.registerService(args.description,
                args.internalTransportsSupported);

        out.writeMessageBegin(new TMessage("registerService", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("deregisterService")) {
        DeregisterServiceArgs args = new DeregisterServiceArgs();
        args.read(in);
        in.readMessageEnd();

        DeregisterServiceResult result = new DeregisterServiceResult();
        // The service method returns nothing. The reply is still sent, with no field set by this
        // code, so the caller learns the call completed.
        service.deregisterService(args.description);

        out.writeMessageBegin(new TMessage("deregisterService", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("registerCallback")) {
        RegisterCallbackArgs args = new RegisterCallbackArgs();
        args.read(in);
        in.readMessageEnd();

        RegisterCallbackResult result = new RegisterCallbackResult();
        // This result stores its value in a field named listener, not success; the field that
        // holds the return value differs from call to call.
        result.listener = service.registerCallback(args.cbIdPrefix, args.internalTransport,
                args.accessLevel, args.version, args.security);

        out.writeMessageBegin(new TMessage("registerCallback", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("deregisterCallback")) {
        DeregisterCallbackArgs args = new DeregisterCallbackArgs();
        args.read(in);
        in.readMessageEnd();

        DeregisterCallbackResult result = new DeregisterCallbackResult();
        // Replies with nothing set, like deregisterService.
        service.deregisterCallback(args.cb);

        out.writeMessageBegin(new TMessage("deregisterCallback", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("getLocalRegisteredServices")) {
        GetLocalRegisteredServicesArgs args = new GetLocalRegisteredServicesArgs();
        args.read(in);
        in.readMessageEnd();

        GetLocalRegisteredServicesResult result = new GetLocalRegisteredServicesResult();
        // The returned services go into result.services.
        result.services = service.getLocalRegisteredServices();

        out.writeMessageBegin(new TMessage("getLocalRegisteredServices", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("search")) {
        SearchArgs args = new SearchArgs();
        args.read(in);
        in.readMessageEnd();

        SearchResult result = new SearchResult();
        // search replies as soon as the service method returns; this branch sets no field on the
        // result.
        service.search(args.sd, args.explorerId);

        out.writeMessageBegin(new TMessage("search", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("searchAll")) {
        SearchAllArgs args = new SearchAllArgs();
        args.read(in);
        in.readMessageEnd();

        SearchAllResult result = new SearchAllResult();
        // All three decoded fields are passed through unchanged, and the reply has no field set by
        // this code.
        service.searchAll(args.sd, args.explorerIds, args.accountOnly);

        out.writeMessageBegin(new TMessage("searchAll", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("cancelSearch")) {
        CancelSearchArgs args = new CancelSearchArgs();
        args.read(in);
        in.readMessageEnd();

        CancelSearchResult result = new CancelSearchResult();
        // cancelSearch gets an empty reply once the service method returns.
        service.cancelSearch(args.explorerIds);

        out.writeMessageBegin(new TMessage("cancelSearch", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("addRegistrarListener")) {
        AddRegistrarListenerArgs args = new AddRegistrarListenerArgs();
        args.read(in);
        in.readMessageEnd();

        AddRegistrarListenerResult result = new AddRegistrarListenerResult();
        // args.listener is null if the request lacked field 1 or sent it with a type other than
        // struct, and it is passed on as is.
        service.addRegistrarListener(args.listener);

        out.writeMessageBegin(new TMessage("addRegistrarListener", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("removeRegistrarListener")) {
        RemoveRegistrarListenerArgs args = new RemoveRegistrarListenerArgs();
        args.read(in);
        in.readMessageEnd();

        RemoveRegistrarListenerResult result = new RemoveRegistrarListenerResult();
        // Mirrors addRegistrarListener: the decoded listener goes to the service and an empty
        // reply follows.
        service.removeRegistrarListener(args.listener);

        out.writeMessageBegin(new TMessage("removeRegistrarListener", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("getKnownDevices")) {
        GetKnownDevicesArgs args = new GetKnownDevicesArgs();
        args.read(in);
        in.readMessageEnd();

        GetKnownDevicesResult result = new GetKnownDevicesResult();
        // The filter is passed to the service as decoded, and the devices it returns go into
        // result.devices.
        result.devices = service.getKnownDevices(args.filter);

        out.writeMessageBegin(new TMessage("getKnownDevices", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("verifyConnectivity")) {
        VerifyConnectivityArgs args = new VerifyConnectivityArgs();
        args.read(in);
        in.readMessageEnd();

        VerifyConnectivityResult result = new VerifyConnectivityResult();
        // The reply is sent only after verifyConnectivity returns, so the caller waits for the
        // whole check.
        service.verifyConnectivity(args.device);

        out.writeMessageBegin(new TMessage("verifyConnectivity", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("getFilteredServices")) {
        GetFilteredServicesArgs args = new GetFilteredServicesArgs();
        args.read(in);
        in.readMessageEnd();

        GetFilteredServicesResult result = new GetFilteredServicesResult();
        // The filter is forwarded, and the result goes into result.success.
        result.success = service.getFilteredServices(args.filter);

        out.writeMessageBegin(new TMessage("getFilteredServices", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("getAllServices")) {
        GetAllServicesArgs args = new GetAllServicesArgs();
        args.read(in);
        in.readMessageEnd();

        GetAllServicesResult result = new GetAllServicesResult();
        result.services = service.getAllServices();

        out.writeMessageBegin(new TMessage("getAllServices", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("getServicesByDevice")) {
        GetServicesByDeviceArgs args = new GetServicesByDeviceArgs();
        args.read(in);
        in.readMessageEnd();

        GetServicesByDeviceResult result = new GetServicesByDeviceResult();
        // The same device-argument pattern as verifyConnectivity, but this call returns a value,
        // stored in result.services.
        result.services = service.getServicesByDevice(args.device);

        out.writeMessageBegin(new TMessage("getServicesByDevice", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("getDevice")) {
        GetDeviceArgs args = new GetDeviceArgs();
        args.read(in);
        in.readMessageEnd();

        GetDeviceResult result = new GetDeviceResult();
        // The uuid goes to the service, and the Device it returns goes into result.success.
        result.success = service.getDevice(args.uuid);

        out.writeMessageBegin(new TMessage("getDevice", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("getDevicesAndAllExplorerRoutes")) {
        GetDevicesAndAllExplorerRoutesArgs args = new GetDevicesAndAllExplorerRoutesArgs();
        args.read(in);
        in.readMessageEnd();

        GetDevicesAndAllExplorerRoutesResult result = new GetDevicesAndAllExplorerRoutesResult();
        // Takes no arguments, yet the empty args struct is still read so the input reaches the
        // message end.
        result.success = service.getDevicesAndAllExplorerRoutes();

        out.writeMessageBegin(new TMessage("getDevicesAndAllExplorerRoutes", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("getConnectionInfo")) {
        GetConnectionInfoArgs args = new GetConnectionInfoArgs();
        args.read(in);
        in.readMessageEnd();

        GetConnectionInfoResult result = new GetConnectionInfoResult();
        result.success = service.getConnectionInfo(args.uuid);

        out.writeMessageBegin(new TMessage("getConnectionInfo", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("getConnectionInfo2")) {
        GetConnectionInfo2Args args = new GetConnectionInfo2Args();
        args.read(in);
        in.readMessageEnd();

        GetConnectionInfo2Result result = new GetConnectionInfo2Result();
        result.success = service.getConnectionInfo2(args.uuid);

        out.writeMessageBegin(new TMessage("getConnectionInfo2", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("clearDiscoveredCache")) {
        ClearDiscoveredCacheArgs args = new ClearDiscoveredCacheArgs();
        args.read(in);
        in.readMessageEnd();

        ClearDiscoveredCacheResult result = new ClearDiscoveredCacheResult();
        // No arguments and no return value; the empty reply marks completion.
        service.clearDiscoveredCache();

        out.writeMessageBegin(new TMessage("clearDiscoveredCache", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("getAvailableExplorers")) {
        GetAvailableExplorersArgs args = new GetAvailableExplorersArgs();
        args.read(in);
        in.readMessageEnd();

        GetAvailableExplorersResult result = new GetAvailableExplorersResult();
        result.explorers = service.getAvailableExplorers();

        out.writeMessageBegin(new TMessage("getAvailableExplorers", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("setDiscoverable")) {
        SetDiscoverableArgs args = new SetDiscoverableArgs();
        args.read(in);
        in.readMessageEnd();

        SetDiscoverableResult result = new SetDiscoverableResult();
        // Three decoded fields are forwarded in the order uuid, visibility, discoverable.
        service.setDiscoverable(args.uuid, args.visibility, args.discoverable);

        out.writeMessageBegin(new TMessage("setDiscoverable", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("registerDataExporter")) {
        RegisterDataExporterArgs args = new RegisterDataExporterArgs();
        args.read(in);
        in.readMessageEnd();

        RegisterDataExporterResult result = new RegisterDataExporterResult();
        // The dataExporter and supportedServices fields are both forwarded, and the reply follows
        // once registration returns.
        service.registerDataExporter(args.dataExporter,
                args.supportedServices);

        out.writeMessageBegin(new TMessage("registerDataExporter", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("deregisterDataExporter")) {
        DeregisterDataExporterArgs args = new DeregisterDataExporterArgs();
        args.read(in);
        in.readMessageEnd();

        DeregisterDataExporterResult result = new DeregisterDataExporterResult();
        service.deregisterDataExporter(args.dataExporter);

        out.writeMessageBegin(new TMessage("deregisterDataExporter", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("whisperlinkConsumerInit")) {
        WhisperlinkConsumerInitArgs args = new WhisperlinkConsumerInitArgs();
        args.read(in);
        in.readMessageEnd();

        WhisperlinkConsumerInitResult result = new WhisperlinkConsumerInitResult();
        // Forwards args.id, then sends an empty reply.
        service.whisperlinkConsumerInit(args.id);

        out.writeMessageBegin(new TMessage("whisperlinkConsumerInit", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else if (msg.name.equals("getAppId")) {
        GetAppIdArgs args = new GetAppIdArgs();
        args.read(in);
        in.readMessageEnd();

        GetAppIdResult result = new GetAppIdResult();
        // The value returned for sid goes into result.appId.
        result.appId = service.getAppId(
                args.sid);

        out.writeMessageBegin(new TMessage("getAppId", TMessageType.REPLY, seq));
        result.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();

      } else {
        // Unknown method: the argument body is skipped without decoding so the stream sits just
        // past this message. The exception reply reuses msg.name, so the caller sees the name it
        // sent. For example, a call named pingx gets an EXCEPTION message named pingx with the
        // text Invalid method name: 'pingx'.
        TProtocolUtil.skip(in, (byte) 12);
        in.readMessageEnd();

        TApplicationException e = new TApplicationException(
                1,
                "Invalid method name: '" + msg.name + "'");

        out.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
        e.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();
      }

    } catch (TProtocolException e) {
      // Reached when decoding throws. The message end is read before the reply is written. A
      // TProtocolException raised by a service method also lands here, after its message end was
      // already read in the branch.
      in.readMessageEnd();

      TApplicationException f = new TApplicationException(
              7,
              e.getMessage());

      // The exception reply keeps the original name and seq. Returning false then tells the caller
      // this message failed.
      out.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seq));
      f.write(out);
      out.writeMessageEnd();
      out.getTransport().flush();
      return false;
    }

    // true covers both normal replies and the unknown-method exception reply.
    return true;
  }

}
