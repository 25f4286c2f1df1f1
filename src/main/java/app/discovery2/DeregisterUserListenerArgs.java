/*
 * Carries the single argument of a deregisterUserListener call across a Thrift protocol. write
 * emits a struct holding the listener as field 1 when it is set. read rebuilds the struct by
 * walking fields until the stop marker and hands the nested struct to DeviceCallback.read.
 */
package app.discovery2;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class DeregisterUserListenerArgs implements Serializable {
    /**
     * write tags the listener with id 1 and type STRUCT, the same values that read's case 1 checks
     * for.
     */
    public static final TField listenerField = new TField("listener", TType.STRUCT, (short)1);

    public DeviceCallback listener;

    public DeregisterUserListenerArgs() {}

    public DeregisterUserListenerArgs(DeviceCallback listener) {
        this.listener = listener;
    }

    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();

        while (true) {
            TField field = protocol.readFieldBegin();

            if (field.type == TType.STOP) {
                break;
            } else {
                switch (field.id) {
                    case 1:
                    {
                        // A field 1 of any other type is skipped rather than parsed, so listener
                        // stays null.
                        if (field.type == TType.STRUCT) {
                            listener = new DeviceCallback();
                            listener.read(protocol);
                        } else {
                            TProtocolUtil.skip(protocol, field.type);
                        }

                        break;
                    }
                    default:
                        TProtocolUtil.skip(protocol, field.type);
                }
            }

            protocol.readFieldEnd();
        }
        protocol.readStructEnd();
    }

    public void write(TProtocol protocol) throws TException {
        TStruct struct = new TStruct("deregisterUserListener_args");

        protocol.writeStructBegin(struct);
        {
            // A null listener is left out entirely, so a reader sees only the stop marker and its
            // listener stays null.
            if (listener != null) {
                protocol.writeFieldBegin(listenerField);
                listener.write(protocol);
                protocol.writeFieldEnd();
            }

        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }

}
