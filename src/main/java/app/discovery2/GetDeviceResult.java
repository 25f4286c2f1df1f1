/*
 * Encodes and decodes a struct with a single field, id 0, holding a nested Device. read allocates
 * a new Device for a struct-typed field 0 and hands it the protocol to read the nested fields.
 * write emits the field only when success is non-null, delegating to Device.write between the
 * field header and field end.
 */
package app.discovery2;

import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class GetDeviceResult implements Serializable {
    public static final TField successField = new TField("success", TType.STRUCT, (short)0);

    public Device success;

    public final void read(TProtocol iprot) throws TException {
        // success is not cleared first, so a stream lacking field 0 leaves the previous value,
        // which is null on a fresh instance.
        iprot.readStructBegin();

        while(true) {
            TField __field = iprot.readFieldBegin();
            // a field of type 0 marks the end of the struct
            if (__field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }

            switch (__field.id) {
                case 0:
                    if (__field.type == TType.STRUCT) {
                        // A new Device is created for each occurrence, so a repeated field 0
                        // overwrites rather than merges.
                        this.success = new Device();
                        this.success.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, __field.type);
            }

            iprot.readFieldEnd();
        }
    }

    public final void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("getDevice_result"));
        if (this.success != null) {
            oprot.writeFieldBegin(successField);
            this.success.write(oprot);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
