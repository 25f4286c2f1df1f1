package app.discovery2;

public class DiscoveryProcessor implements o6.i_2 {
  public DiscoveryService handler;
  public DiscoveryProcessor(DiscoveryService handler)
  {
    this.handler = handler;
  }

  // Handles one incoming call.
  @Override
  public boolean a(p6.i_2 iprot, p6.i_2 oprot) throws o6.h_2
  {
    return handleMessage(iprot, oprot, null);
  }

  public boolean handleMessage(p6.i_2 iprot, p6.i_2 oprot, p6.h_2 msg) throws o6.h_2
  {
    // A header that was already read can be passed in; otherwise the header is read here. The
    // response reuses its sequence id so the caller can match replies.
    p6.h_2 message = msg == null ? iprot.o() : msg;
    int seqid = message.c;
    try {
      if (message.a.equals("addServiceFilter")) {
        AddServiceFilterArgs args = new AddServiceFilterArgs();
        args.read(iprot);
        // The argument struct and message end are consumed before the handler runs, so the input
        // stream is positioned for the next message even if the handler throws.
        iprot.p();

        AddServiceFilterResult result = new AddServiceFilterResult();
        handler.addServiceFilter(args.filter, args.callback);
        oprot.H(new p6.h_2("addServiceFilter", (byte)2, seqid));
        result.write(oprot);
        oprot.I();
        oprot.a().c();
        return true;
      }
      if (message.a.equals("removeServiceFilter")) {
        RemoveServiceFilterArgs args = new RemoveServiceFilterArgs();
        args.read(iprot);
        iprot.p();

        RemoveServiceFilterResult result = new RemoveServiceFilterResult();
        handler.removeServiceFilter(args.filter, args.callback);
        oprot.H(new p6.h_2("removeServiceFilter", (byte)2, seqid));
        result.write(oprot);
        oprot.I();
        oprot.a().c();
        return true;
      }
      if (message.a.equals("refresh")) {
        RefreshArgs args = new RefreshArgs();
        args.read(iprot);
        iprot.p();

        RefreshResult result = new RefreshResult();
        result.success = handler.refresh(args.filter, args.callback);
        // The success flag is marked set so that the boolean is written even when it is false.
        RefreshResult.issetFlags(result)[0] = true;
        oprot.H(new p6.h_2("refresh", (byte)2, seqid));
        result.write(oprot);
        oprot.I();
        oprot.a().c();
        return true;
      }
      {
        // An unknown method's body is skipped as a struct, then an exception reply (type 3, code
        // 1) goes back under the same name and sequence id.
        p6.l_2.a(iprot, (byte)12);
        iprot.p();
        o6.c_2 x = new o6.c_2(1, "Invalid method name: '" + message.a + "'");
        oprot.H(new p6.h_2(message.a, (byte)3, message.c));
        x.b(oprot);
        oprot.I();
        oprot.a().c();
        return true;
      }
    } catch (p6.j_2 e) {
      iprot.p();
      o6.c_2 x = new o6.c_2(7, e.getMessage());
      oprot.H(new p6.h_2(message.a, (byte)3, seqid));
      x.b(oprot);
      oprot.I();
      oprot.a().c();
      return false;
    }
  }

}
