/*
 * Encodes and decodes a struct with no fields. read discards every field it meets until the stop
 * marker, and write emits only the struct header and the stop marker.
 */
package app.discovery2;

import java.io.Serializable;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class GetDeviceServicesArgs implements Serializable {
    public final void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while(true) {
            TField __field = iprot.readFieldBegin();
            // a field of type 0 marks the end of the struct
            if (__field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }

            // Every field is skipped whatever its id or type, so a peer sending extra fields still
            // decodes into this empty struct.
            TProtocolUtil.skip(iprot, __field.type);
            iprot.readFieldEnd();
        }
    }

    public final void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("getDeviceServices_args"));
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
