/*
 * Holds the DeviceCallback that registerCallback returns and moves it through a Thrift protocol.
 * read builds a new DeviceCallback from field 0 when it is a struct and skips anything else. write
 * sends field 0 only when listener is non-null.
 */
package app.discovery2;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Result of registerCallback: the callback registered.
 */
public final class RegisterCallbackResult implements Serializable {
    /**
     * Id 0 holds the returned value. read matches only on id 0 with the STRUCT type, not on the
     * name.
     */
    public static final TField listenerField = new TField("success", TType.STRUCT, (short)0);

    public DeviceCallback listener;

    public RegisterCallbackResult() {
    }

    public RegisterCallbackResult(DeviceCallback listener) {
        this.listener = listener;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 0:
                    if (field.type == TType.STRUCT) {
                        // The nested callback reads itself from the same stream. It must consume
                        // exactly its own struct for this loop to resume at the next field header.
                        this.listener = new DeviceCallback();
                        this.listener.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("registerCallback_result"));
        // A null listener produces a result made of just the struct frame and the stop marker.
        if (this.listener != null) {
            oprot.writeFieldBegin(listenerField);
            this.listener.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
