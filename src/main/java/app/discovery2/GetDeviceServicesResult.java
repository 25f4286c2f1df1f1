/*
 * Encodes and decodes a struct with one field, id 0, holding a nested DeviceServices. read builds
 * a fresh DeviceServices for a struct-typed field 0 and passes the same protocol to its read.
 * write wraps DeviceServices.write in a field header only when success is non-null, and always
 * finishes with the stop marker.
 */
package app.discovery2;

import java.io.Serializable;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class GetDeviceServicesResult implements Serializable {
    public static final TField successField = new TField("success", TType.STRUCT, (short)0);

    public DeviceServices success;

    public final void read(TProtocol iprot) throws TException {
        // success is not cleared before reading, so a stream without field 0 leaves whatever it
        // held, which is null when new.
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
                    // A field 0 of non-struct type is skipped, not rejected, and success stays
                    // unchanged.
                    if (__field.type == TType.STRUCT) {
                        this.success = new DeviceServices();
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
        oprot.writeStructBegin(new TStruct("getDeviceServices_result"));
        if (this.success != null) {
            oprot.writeFieldBegin(successField);
            this.success.write(oprot);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
