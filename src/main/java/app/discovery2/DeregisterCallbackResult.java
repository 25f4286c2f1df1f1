/*
 * Encodes the empty reply of a deregisterCallback call. write emits a struct holding only the STOP
 * marker, and read consumes and discards every field until STOP, so any fields a sender adds are
 * tolerated.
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
public final class DeregisterCallbackResult implements Serializable {
    public DeregisterCallbackResult() {
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while(true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }

            // No field ids are known here, so each incoming field is skipped by its wire type to
            // keep the stream aligned.
            TProtocolUtil.skip(iprot, field.type);
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("deregisterCallback_result"));
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
