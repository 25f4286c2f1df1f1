/*
 * Dispatches incoming Thrift calls by message name to a DiscoveryService handler. For
 * addServiceFilter, removeServiceFilter and refresh it decodes the argument struct, ends the
 * incoming message, calls the handler, then writes a REPLY with the same sequence id and flushes.
 * A name it does not know gets an UNKNOWN_METHOD exception message. A TProtocolException thrown
 * inside the try block gets a PROTOCOL_ERROR exception message.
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

public class DiscoveryProcessor implements TProcessor {
  public DiscoveryService handler;
  public DiscoveryProcessor(DiscoveryService handler)
  {
    this.handler = handler;
  }

  // Handles one incoming call.
  @Override
  public boolean process(TProtocol iprot, TProtocol oprot) throws TException
  {
    return handleMessage(iprot, oprot, null);
  }

  public boolean handleMessage(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException
  {
    // A caller that has already read the message header passes it in, and otherwise the header is
    // read here. process always passes null.
    TMessage message = msg == null ? iprot.readMessageBegin() : msg;
    int seqid = message.seqid;
    try {
      if (message.name.equals("addServiceFilter")) {
        AddServiceFilterArgs args = new AddServiceFilterArgs();
        args.read(iprot);
        // Ends the incoming message after the arguments and before the handler runs, so the input
        // is fully consumed before any reply is written.
        iprot.readMessageEnd();

        AddServiceFilterResult result = new AddServiceFilterResult();
        handler.addServiceFilter(args.filter, args.callback);
        // The request's seqid is echoed so the client can match this reply to its call.
        oprot.writeMessageBegin(new TMessage("addServiceFilter", TMessageType.REPLY, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
        return true;
      }
      if (message.name.equals("removeServiceFilter")) {
        RemoveServiceFilterArgs args = new RemoveServiceFilterArgs();
        args.read(iprot);
        iprot.readMessageEnd();

        RemoveServiceFilterResult result = new RemoveServiceFilterResult();
        handler.removeServiceFilter(args.filter, args.callback);
        oprot.writeMessageBegin(new TMessage("removeServiceFilter", TMessageType.REPLY, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
        return true;
      }
      if (message.name.equals("refresh")) {
        RefreshArgs args = new RefreshArgs();
        args.read(iprot);
        iprot.readMessageEnd();

        RefreshResult result = new RefreshResult();
        // The handler's boolean goes into the result, and slot 0 of the result's flag array is
        // marked before the reply is written.
        result.success = handler.refresh(args.filter, args.callback);
        RefreshResult.issetFlags(result)[0] = true;
        oprot.writeMessageBegin(new TMessage("refresh", TMessageType.REPLY, seqid));
        result.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
        return true;
      }
      {
        // For an unknown name the whole argument struct is skipped (type 12 is TType.STRUCT), so
        // the input sits past the message before the error goes out.
        TProtocolUtil.skip(iprot, (byte)12);
        iprot.readMessageEnd();
        TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + message.name + "'");
        oprot.writeMessageBegin(new TMessage(message.name, TMessageType.EXCEPTION, message.seqid));
        x.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
        // Still returns true: an unknown method counts as handled, and only the protocol-error
        // path returns false.
        return true;
      }
    } catch (TProtocolException e) {
      iprot.readMessageEnd();
      TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
      oprot.writeMessageBegin(new TMessage(message.name, TMessageType.EXCEPTION, seqid));
      x.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      return false;
    }
  }

}
