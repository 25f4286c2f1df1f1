/*
 * Encodes and decodes a struct that carries no fields. read skips whatever fields arrive until the
 * stop marker, and write produces just the struct header followed by the stop marker.
 */
package app.discovery2;

import java.io.Serializable;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class GetDevicesAndAllExplorerRoutesArgs implements Serializable {
    public final void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while(true) {
            TField __field = iprot.readFieldBegin();
            // a field of type 0 marks the end of the struct
            if (__field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }

            // Any field is skipped whole, regardless of id or type, so extra fields from a peer do
            // not disturb decoding.
            TProtocolUtil.skip(iprot, __field.type);
            iprot.readFieldEnd();
        }
    }

    public final void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("getDevicesAndAllExplorerRoutes_args"));
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
