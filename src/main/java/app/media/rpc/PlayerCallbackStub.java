/*
 * Routes incoming Thrift messages for the status callback. A message named anything but
 * onStatusChange has its arguments skipped and gets an UNKNOWN_METHOD exception reply. An
 * onStatusChange message has its argument struct decoded field by field and passed to the handler,
 * and nothing is written back. Arguments missing from the message reach the handler as a null
 * uuid, a null status or a position of 0.
 */
package app.media.rpc;

import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;

/**
 * Server side of the player status callback: each onStatusChange call, sent one way, reaches the
 * handler with the player's uuid (field 1), status (2) and position (3).
 */
public class PlayerCallbackStub implements TProcessor {
    public final PlayerCallback handler;

    public PlayerCallbackStub(PlayerCallback handler) {
        this.handler = handler;
    }

    @Override
    public boolean process(TProtocol in, TProtocol out) throws TException {
        TMessage message = in.readMessageBegin();
        // Only the message name is checked here; the message type is not looked at.
        if (!"onStatusChange".equals(message.name)) {
            // Skipping the whole argument struct keeps the input at the next message boundary.
            TProtocolUtil.skip(in, TType.STRUCT);
            in.readMessageEnd();
            TApplicationException error = new TApplicationException(TApplicationException.UNKNOWN_METHOD,
                    "Invalid method name: '" + message.name + "'");
            // The reply carries the caller's name and seqid so the caller can match it to its
            // request.
            out.writeMessageBegin(new TMessage(message.name, TMessageType.EXCEPTION, message.seqid));
            error.write(out);
            out.writeMessageEnd();
            out.getTransport().flush();
            return true;
        }
        String uuid = null;
        PlayerStatus status = null;
        long position = 0;
        in.readStructBegin();
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // A field must match both id and type; a known id with an unexpected type is skipped
            // like an unknown field.
            if (field.id == 1 && field.type == TType.STRING) {
                uuid = in.readString();
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                // If field 2 arrives twice, a new status is read each time and the last one wins.
                status = new PlayerStatus();
                status.read(in);
            } else if (field.id == 3 && field.type == TType.I64) {
                position = in.readI64();
            } else {
                TProtocolUtil.skip(in, field.type);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // The handler runs on the thread calling process, only after the whole message has been
        // read.
        handler.onStatusChange(uuid, status, position);
        return true;
    }
}
