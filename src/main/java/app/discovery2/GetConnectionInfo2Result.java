/*
 * Encodes and decodes a struct whose single field, id 0, holds a nested ConnectionInfo. When a
 * struct-typed field 0 arrives, read creates a fresh ConnectionInfo and passes the same protocol
 * to its read. write wraps ConnectionInfo.write in a field header only when success is non-null,
 * then writes the stop marker.
 */
package app.discovery2;

import java.io.Serializable;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class GetConnectionInfo2Result implements Serializable {
    public static final TField successField = new TField("success", TType.STRUCT, (short)0);

    public ConnectionInfo success;

    public final void read(TProtocol iprot) throws TException {
        // success is not reset before reading, so a stream without field 0 leaves its earlier
        // value, which is null on a new instance.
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
                        // A new object is built for each occurrence, so a repeated field 0
                        // replaces the earlier value instead of merging into it.
                        this.success = new ConnectionInfo();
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
        oprot.writeStructBegin(new TStruct("getConnectionInfo2_result"));
        if (this.success != null) {
            oprot.writeFieldBegin(successField);
            this.success.write(oprot);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
