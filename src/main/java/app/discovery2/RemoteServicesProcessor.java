/*
 * Serves RemoteServices calls over Thrift. process reads one message, picks the branch whose name
 * matches the message name, decodes that method's Args struct, calls the handler and writes a
 * REPLY carrying the Result struct with the request's seqid. Unknown names are answered with an
 * UNKNOWN_METHOD exception message. A protocol error raised inside the dispatch is answered with a
 * PROTOCOL_ERROR exception message. Each process call handles exactly one message.
 */
package app.discovery2;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;

public class RemoteServicesProcessor implements TProcessor {
    /**
     * Every decoded call is forwarded to this implementation, which is shared across process
     * calls.
     */
    public RemoteServices handler;

    public RemoteServicesProcessor(RemoteServices handler) {
        this.handler = handler;
    }

    @Override
    public boolean process(TProtocol connection, TProtocol output) throws TException {
        // Passing null makes the three-argument form read the message header itself.
        return this.process(connection, output, null);
    }

    /**
     * Accepts a header the caller has already read; when message is null, the header is read from
     * connection first. Returns true once a reply or an UNKNOWN_METHOD exception has been written,
     * and false after a protocol error.
     */
    public boolean process(TProtocol connection, TProtocol output, TMessage message) throws TException {
        int lastSeqId = 0;
        if(message == null) {
            // This read happens outside the try, so a protocol error in the header itself
            // propagates to the caller with no reply written.
            message = connection.readMessageBegin();
        }

        try {
            // Kept so that every reply, including the protocol-error reply, echoes the request's
            // seqid, which the client compares with its own counter.
            lastSeqId = message.seqid;
            if (message.name.equals("getCurrentUserInfo")) {
                GetCurrentUserInfoArgs args = new GetCurrentUserInfoArgs();
                args.read(connection);
                // The request's message end is consumed before the handler runs, so the input is
                // positioned at the next message whatever the handler does.
                connection.readMessageEnd();
                GetCurrentUserInfoResult res = new GetCurrentUserInfoResult();

                // The handler's return value is stored unchanged in success, null included.
                res.success = handler.getCurrentUserInfo(args.returnUserinfo);

                // The reply reuses the method name and the request's seqid; for example, request 7
                // gets a reply with seqid 7.
                output.writeMessageBegin(new TMessage("getCurrentUserInfo", TMessageType.REPLY, lastSeqId));
                res.write(output);
                output.writeMessageEnd();
                output.getTransport().flush();

            } else if (message.name.equals("getDeviceServices")) {
                GetDeviceServicesArgs args = new GetDeviceServicesArgs();
                args.read(connection);
                connection.readMessageEnd();
                GetDeviceServicesResult res = new GetDeviceServicesResult();

                res.success = handler.getDeviceServices();

                output.writeMessageBegin(new TMessage("getDeviceServices", TMessageType.REPLY, lastSeqId));
                res.write(output);
                output.writeMessageEnd();
                output.getTransport().flush();

            } else if (message.name.equals("getLocalService")) {
                GetLocalServiceArgs args = new GetLocalServiceArgs();
                args.read(connection);
                connection.readMessageEnd();
                GetLocalServiceResult res = new GetLocalServiceResult();

                // GetLocalServiceArgs exposes the value as sid, which is passed to the handler's
                // appId parameter.
                res.success = handler.getLocalService(args.sid);

                output.writeMessageBegin(new TMessage("getLocalService", TMessageType.REPLY, lastSeqId));
                res.write(output);
                output.writeMessageEnd();
                output.getTransport().flush();

            } else if (message.name.equals("remoteServicesFound")) {
                RemoteServicesFoundArgs args = new RemoteServicesFoundArgs();
                args.read(connection);
                connection.readMessageEnd();
                RemoteServicesFoundResult res = new RemoteServicesFoundResult();

                // The call has no return value; the Result struct is written after the handler
                // returns, acknowledging that the call completed.
                handler.remoteServicesFound(args.remoteDeviceInfo, args.serviceDescriptions, args.explorerId);

                output.writeMessageBegin(new TMessage("remoteServicesFound", TMessageType.REPLY, lastSeqId));
                res.write(output);
                output.writeMessageEnd();
                output.getTransport().flush();

            } else if (message.name.equals("registerUserListener")) {
                RegisterUserListenerArgs args = new RegisterUserListenerArgs();
                args.read(connection);
                connection.readMessageEnd();
                RegisterUserListenerResult res = new RegisterUserListenerResult();

                // The listener struct and flag decoded from the request go straight to the
                // handler, and nothing it produces is sent back.
                handler.registerUserListener(args.listener, args.returnUserInfo);

                output.writeMessageBegin(new TMessage("registerUserListener", TMessageType.REPLY, lastSeqId));
                res.write(output);
                output.writeMessageEnd();
                output.getTransport().flush();

            } else if (message.name.equals("getDeviceServicesBySid")) {
                GetDeviceServicesBySidArgs args = new GetDeviceServicesBySidArgs();
                args.read(connection);
                connection.readMessageEnd();
                GetDeviceServicesBySidResult res = new GetDeviceServicesBySidResult();

                res.success = handler.getDeviceServicesBySid(args.sid);

                output.writeMessageBegin(new TMessage("getDeviceServicesBySid", TMessageType.REPLY, lastSeqId));
                res.write(output);
                output.writeMessageEnd();
                output.getTransport().flush();

            } else if (message.name.equals("deregisterUserListener")) {
                DeregisterUserListenerArgs args = new DeregisterUserListenerArgs();
                args.read(connection);
                connection.readMessageEnd();
                DeregisterUserListenerResult res = new DeregisterUserListenerResult();

                handler.deregisterUserListener(args.listener);

                output.writeMessageBegin(new TMessage("deregisterUserListener", TMessageType.REPLY, lastSeqId));
                res.write(output);
                output.writeMessageEnd();
                output.getTransport().flush();

            } else if (message.name.equals("exchangeDeviceServices")) {
                ExchangeDeviceServicesArgs args = new ExchangeDeviceServicesArgs();
                args.read(connection);
                connection.readMessageEnd();
                ExchangeDeviceServicesResult res = new ExchangeDeviceServicesResult();

                // A null from the handler leaves field 0 out of the reply, and the client then
                // throws MISSING_RESULT.
                res.deviceServices = handler.exchangeDeviceServices(args.deviceServices, args.explorerId);

                output.writeMessageBegin(new TMessage("exchangeDeviceServices", TMessageType.REPLY, lastSeqId));
                res.write(output);
                output.writeMessageEnd();
                output.getTransport().flush();

            } else if (message.name.equals("remoteServicesLost")) {
                RemoteServicesLostArgs args = new RemoteServicesLostArgs();
                args.read(connection);
                connection.readMessageEnd();
                RemoteServicesLostResult res = new RemoteServicesLostResult();

                // Uses the same acknowledgement pattern as remoteServicesFound.
                handler.remoteServicesLost(args.remoteDeviceInfo, args.serviceDescriptions, args.explorerId);

                output.writeMessageBegin(new TMessage("remoteServicesLost", TMessageType.REPLY, lastSeqId));
                res.write(output);
                output.writeMessageEnd();
                output.getTransport().flush();

            } else if (message.name.equals("getDataExporterFor")) {
                GetDataExporterForArgs args = new GetDataExporterForArgs();
                args.read(connection);
                connection.readMessageEnd();
                GetDataExporterForResult res = new GetDataExporterForResult();

                // The decoded dataProvider field is what the handler receives as sid.
                res.success = handler.getDataExporterFor(args.dataProvider);

                output.writeMessageBegin(new TMessage("getDataExporterFor", TMessageType.REPLY, lastSeqId));
                res.write(output);
                output.writeMessageEnd();
                output.getTransport().flush();

            } else if (message.name.equals("getFullDeviceInfo")) {
                GetFullDeviceInfoArgs args = new GetFullDeviceInfoArgs();
                args.read(connection);
                connection.readMessageEnd();
                GetFullDeviceInfoResult res = new GetFullDeviceInfoResult();

                res.success = handler.getFullDeviceInfo();

                output.writeMessageBegin(new TMessage("getFullDeviceInfo", TMessageType.REPLY, lastSeqId));
                res.write(output);
                output.writeMessageEnd();
                output.getTransport().flush();

            }
            else {
                // The argument struct of the unknown call is skipped whole, so the input stays
                // aligned for the next message.
                TProtocolUtil.skip(connection, TType.STRUCT);
                connection.readMessageEnd();
                TApplicationException e = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + message.name + "'");

                // Uses message.seqid directly, which equals lastSeqId at this point.
                output.writeMessageBegin(new TMessage(message.name, TMessageType.EXCEPTION, message.seqid));
                e.write(output);
                output.writeMessageEnd();
                output.getTransport().flush();
            }

            // Reached after any matched name and after the UNKNOWN_METHOD answer.
            return true;
        } catch (TProtocolException protocolException) {
            // Only TProtocolException is caught; other exceptions, including those from the
            // handler, propagate out of process with no reply written.
            connection.readMessageEnd();
            // The message of the protocol error becomes the text of the TApplicationException sent
            // back, which the client rethrows from its EXCEPTION branch.
            TApplicationException exp = new TApplicationException(TApplicationException.PROTOCOL_ERROR, protocolException.getMessage());
            output.writeMessageBegin(new TMessage(message.name, TMessageType.EXCEPTION, lastSeqId));
            exp.write(output);
            output.writeMessageEnd();
            output.getTransport().flush();
            // False tells the caller that the message failed to decode or encode, after the
            // exception reply has been attempted.
            return false;
        }
    }
}
