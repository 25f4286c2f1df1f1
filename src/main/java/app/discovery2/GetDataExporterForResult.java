/*
 * Encodes and decodes a struct with one field, id 0, carrying a nested DeviceCallback. read builds
 * a new DeviceCallback for a struct-typed field 0 and lets its read consume the nested fields from
 * the same protocol. write emits that field only when success is non-null, so a null result is
 * written as an empty struct.
 */
package app.discovery2;

import java.io.Serializable;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class GetDataExporterForResult implements Serializable {
    public static final TField successField = new TField("success", TType.STRUCT, (short)0);

    public DeviceCallback success;

    public final void read(TProtocol iprot) throws TException {
        // No field is cleared beforehand. Without field 0 in the stream, success keeps whatever it
        // held, which is null for a new object.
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
                    // A non-struct type at id 0 goes to skip, leaving success unchanged.
                    if (__field.type == TType.STRUCT) {
                        this.success = new DeviceCallback();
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
        oprot.writeStructBegin(new TStruct("getDataExporterFor_result"));
        if (this.success != null) {
            oprot.writeFieldBegin(successField);
            this.success.write(oprot);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
