/*
 * Carries the argument of a deregisterCallback call as a Thrift struct holding one DeviceCallback
 * in field 1. read fills the callback through DeviceCallback.read. write emits it through
 * DeviceCallback.write under the shared cbField header, so both sides must agree on id 1 and type
 * STRUCT.
 */
package app.discovery2;

import java.io.Serializable;

import org.apache.thrift.protocol.TType;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.TException;

@SuppressWarnings({"serial"})
public final class DeregisterCallbackArgs implements Serializable {
    public static final TField cbField = new TField("cb", TType.STRUCT, (short)1);
    public DeviceCallback cb;

    public DeregisterCallbackArgs() {
    }

    public DeregisterCallbackArgs(DeviceCallback cb) {
        this();
        this.cb = cb;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        // Loops field by field until the STOP marker. Unknown ids, or a field 1 with a non-struct
        // type, are skipped, so a mismatched sender leaves cb unchanged rather than failing the
        // read.
        while(true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }

            switch(field.id) {
                case 1:
                    if (field.type == TType.STRUCT) {
                        this.cb = new DeviceCallback();
                        this.cb.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }

            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("deregisterCallback_args"));
        // A null cb is left out entirely, so reading the result back leaves cb null.
        if (this.cb != null) {
            oprot.writeFieldBegin(cbField);
            this.cb.write(oprot);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
