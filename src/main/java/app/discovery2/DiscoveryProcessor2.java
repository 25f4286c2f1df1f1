package app.discovery2;

/**
 * Server-side dispatcher that maps each incoming method name to one call on the wrapped service
 * and writes back a reply under the same name and sequence number.
 */
public class DiscoveryProcessor2 implements o6.i_2 {

  public WhisperlinkService service;

  public DiscoveryProcessor2(WhisperlinkService service) {
    this.service = service;
  }

  @Override
  public boolean a(p6.i_2 in, p6.i_2 out) throws o6.h_2 {
    // A null header makes dispatch read the message header from the input itself.
    return dispatch(in, out, null);
  }

  /**
   * The header can be passed in when a caller has already read it to choose this processor;
   * otherwise it is read here. Returns false only when argument decoding throws p6.j_2; a reply
   * with an error is still written in that case.
   */
  public boolean dispatch(p6.i_2 in, p6.i_2 out, p6.h_2 msg)
          throws o6.h_2 {
    if (msg == null) msg = in.o();
    // The reply must carry the request's sequence number so the caller can match it to its
    // request.
    int seq = msg.c;
    try {
      // Each branch follows the same order: decode the arguments, finish the incoming message,
      // call the service, then write the reply header, result body, message end and flush. Reading
      // must finish before the reply is written, because input and output may share one
      // connection.
      if (msg.a.equals("registerService")) {
        RegisterServiceArgs args = new RegisterServiceArgs();
        args.read(in);
        in.p();

        RegisterServiceResult result = new RegisterServiceResult();
        result.success = service.registerService(args.description,
                args.internalTransportsSupported);

        // Type 2 marks a normal reply. The result is written even when the service method returns
        // nothing, so the caller always receives a message it can wait on.
        out.H(new p6.h_2("registerService", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("deregisterService")) {
        DeregisterServiceArgs args = new DeregisterServiceArgs();
        args.read(in);
        in.p();

        DeregisterServiceResult result = new DeregisterServiceResult();
        service.deregisterService(args.description);

        out.H(new p6.h_2("deregisterService", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("registerCallback")) {
        RegisterCallbackArgs args = new RegisterCallbackArgs();
        args.read(in);
        in.p();

        RegisterCallbackResult result = new RegisterCallbackResult();
        result.listener = service.registerCallback(args.cbIdPrefix, args.internalTransport,
                args.accessLevel, args.version, args.security);

        out.H(new p6.h_2("registerCallback", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("deregisterCallback")) {
        DeregisterCallbackArgs args = new DeregisterCallbackArgs();
        args.read(in);
        in.p();

        DeregisterCallbackResult result = new DeregisterCallbackResult();
        service.deregisterCallback(args.cb);

        out.H(new p6.h_2("deregisterCallback", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("getLocalRegisteredServices")) {
        GetLocalRegisteredServicesArgs args = new GetLocalRegisteredServicesArgs();
        args.read(in);
        in.p();

        GetLocalRegisteredServicesResult result = new GetLocalRegisteredServicesResult();
        result.services = service.getLocalRegisteredServices();

        out.H(new p6.h_2("getLocalRegisteredServices", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("search")) {
        SearchArgs args = new SearchArgs();
        args.read(in);
        in.p();

        SearchResult result = new SearchResult();
        // The reply is sent once the service's search call returns, and it carries no search
        // results.
        service.search(args.sd, args.explorerId);

        out.H(new p6.h_2("search", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("searchAll")) {
        SearchAllArgs args = new SearchAllArgs();
        args.read(in);
        in.p();

        SearchAllResult result = new SearchAllResult();
        // As with search, the reply only acknowledges the request and carries no results.
        service.searchAll(args.sd, args.explorerIds, args.accountOnly);

        out.H(new p6.h_2("searchAll", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("cancelSearch")) {
        CancelSearchArgs args = new CancelSearchArgs();
        args.read(in);
        in.p();

        CancelSearchResult result = new CancelSearchResult();
        service.cancelSearch(args.explorerIds);

        out.H(new p6.h_2("cancelSearch", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("addRegistrarListener")) {
        AddRegistrarListenerArgs args = new AddRegistrarListenerArgs();
        args.read(in);
        in.p();

        AddRegistrarListenerResult result = new AddRegistrarListenerResult();
        service.addRegistrarListener(args.listener);

        out.H(new p6.h_2("addRegistrarListener", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("removeRegistrarListener")) {
        RemoveRegistrarListenerArgs args = new RemoveRegistrarListenerArgs();
        args.read(in);
        in.p();

        RemoveRegistrarListenerResult result = new RemoveRegistrarListenerResult();
        service.removeRegistrarListener(args.listener);

        out.H(new p6.h_2("removeRegistrarListener", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("getKnownDevices")) {
        GetKnownDevicesArgs args = new GetKnownDevicesArgs();
        args.read(in);
        in.p();

        GetKnownDevicesResult result = new GetKnownDevicesResult();
        result.devices = service.getKnownDevices(args.filter);

        out.H(new p6.h_2("getKnownDevices", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("verifyConnectivity")) {
        VerifyConnectivityArgs args = new VerifyConnectivityArgs();
        args.read(in);
        in.p();

        VerifyConnectivityResult result = new VerifyConnectivityResult();
        service.verifyConnectivity(args.device);

        out.H(new p6.h_2("verifyConnectivity", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("getFilteredServices")) {
        GetFilteredServicesArgs args = new GetFilteredServicesArgs();
        args.read(in);
        in.p();

        GetFilteredServicesResult result = new GetFilteredServicesResult();
        result.success = service.getFilteredServices(args.filter);

        out.H(new p6.h_2("getFilteredServices", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("getAllServices")) {
        GetAllServicesArgs args = new GetAllServicesArgs();
        args.read(in);
        in.p();

        GetAllServicesResult result = new GetAllServicesResult();
        result.services = service.getAllServices();

        out.H(new p6.h_2("getAllServices", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("getServicesByDevice")) {
        GetServicesByDeviceArgs args = new GetServicesByDeviceArgs();
        args.read(in);
        in.p();

        GetServicesByDeviceResult result = new GetServicesByDeviceResult();
        result.services = service.getServicesByDevice(args.device);

        out.H(new p6.h_2("getServicesByDevice", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("getDevice")) {
        GetDeviceArgs args = new GetDeviceArgs();
        args.read(in);
        in.p();

        GetDeviceResult result = new GetDeviceResult();
        result.success = service.getDevice(args.uuid);

        out.H(new p6.h_2("getDevice", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("getDevicesAndAllExplorerRoutes")) {
        GetDevicesAndAllExplorerRoutesArgs args = new GetDevicesAndAllExplorerRoutesArgs();
        args.read(in);
        in.p();

        GetDevicesAndAllExplorerRoutesResult result = new GetDevicesAndAllExplorerRoutesResult();
        result.success = service.getDevicesAndAllExplorerRoutes();

        out.H(new p6.h_2("getDevicesAndAllExplorerRoutes", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("getConnectionInfo")) {
        GetConnectionInfoArgs args = new GetConnectionInfoArgs();
        args.read(in);
        in.p();

        GetConnectionInfoResult result = new GetConnectionInfoResult();
        result.success = service.getConnectionInfo(args.uuid);

        out.H(new p6.h_2("getConnectionInfo", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("getConnectionInfo2")) {
        GetConnectionInfo2Args args = new GetConnectionInfo2Args();
        args.read(in);
        in.p();

        GetConnectionInfo2Result result = new GetConnectionInfo2Result();
        result.success = service.getConnectionInfo2(args.uuid);

        out.H(new p6.h_2("getConnectionInfo2", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("clearDiscoveredCache")) {
        ClearDiscoveredCacheArgs args = new ClearDiscoveredCacheArgs();
        args.read(in);
        in.p();

        ClearDiscoveredCacheResult result = new ClearDiscoveredCacheResult();
        service.clearDiscoveredCache();

        out.H(new p6.h_2("clearDiscoveredCache", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("getAvailableExplorers")) {
        GetAvailableExplorersArgs args = new GetAvailableExplorersArgs();
        args.read(in);
        in.p();

        GetAvailableExplorersResult result = new GetAvailableExplorersResult();
        result.explorers = service.getAvailableExplorers();

        out.H(new p6.h_2("getAvailableExplorers", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("setDiscoverable")) {
        SetDiscoverableArgs args = new SetDiscoverableArgs();
        args.read(in);
        in.p();

        SetDiscoverableResult result = new SetDiscoverableResult();
        service.setDiscoverable(args.uuid, args.visibility, args.discoverable);

        out.H(new p6.h_2("setDiscoverable", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("registerDataExporter")) {
        RegisterDataExporterArgs args = new RegisterDataExporterArgs();
        args.read(in);
        in.p();

        RegisterDataExporterResult result = new RegisterDataExporterResult();
        service.registerDataExporter(args.dataExporter,
                args.supportedServices);

        out.H(new p6.h_2("registerDataExporter", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("deregisterDataExporter")) {
        DeregisterDataExporterArgs args = new DeregisterDataExporterArgs();
        args.read(in);
        in.p();

        DeregisterDataExporterResult result = new DeregisterDataExporterResult();
        service.deregisterDataExporter(args.dataExporter);

        out.H(new p6.h_2("deregisterDataExporter", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("whisperlinkConsumerInit")) {
        WhisperlinkConsumerInitArgs args = new WhisperlinkConsumerInitArgs();
        args.read(in);
        in.p();

        WhisperlinkConsumerInitResult result = new WhisperlinkConsumerInitResult();
        service.whisperlinkConsumerInit(args.id);

        out.H(new p6.h_2("whisperlinkConsumerInit", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else if (msg.a.equals("getAppId")) {
        GetAppIdArgs args = new GetAppIdArgs();
        args.read(in);
        in.p();

        GetAppIdResult result = new GetAppIdResult();
        result.appId = service.getAppId(
                args.sid);

        out.H(new p6.h_2("getAppId", (byte) 2, seq));
        result.write(out);
        out.I();
        out.a().c();

      } else {
        // An unknown method still has its argument struct skipped, as type 12, so the stream stays
        // aligned before the error reply is written.
        p6.l_2.a(in, (byte) 12);
        in.p();

        // Code 1 is the error code this processor uses for an unknown method name.
        o6.c_2 e = new o6.c_2(
                1,
                "Invalid method name: '" + msg.a + "'");

        // Type 3 marks an exception reply and is sent with the request's own name and sequence
        // number.
        out.H(new p6.h_2(msg.a, (byte) 3, msg.c));
        e.b(out);
        out.I();
        out.a().c();
      }

    } catch (p6.j_2 e) {
      // The failed message is ended before the error reply, so the next read starts at a clean
      // boundary.
      in.p();

      // Code 7 is used for decoding failures, and the decoder's message is forwarded to the
      // caller.
      o6.c_2 f = new o6.c_2(
              7,
              e.getMessage());

      out.H(new p6.h_2(msg.a, (byte) 3, seq));
      f.b(out);
      out.I();
      out.a().c();
      return false;
    }

    return true;
  }

}
