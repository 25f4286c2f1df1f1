/*
 * Serializes the reply struct of a call with no return value. write emits an empty struct named
 * deregisterService_result: just its begin, a field stop and its end. read consumes such a struct
 * by skipping every field it meets until the stop marker.
 */
package app.discovery2;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class DeregisterServiceResult implements Serializable {

    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();

        while (true) {
            TField field = protocol.readFieldBegin();

            if (field.type == TType.STOP) {
                break;
            } else {
                TProtocolUtil.skip(protocol, field.type);
            }

            protocol.readFieldEnd();
        }
        protocol.readStructEnd();
    }

    public void write(TProtocol protocol) throws TException {
        TStruct struct = new TStruct("deregisterService_result");

        protocol.writeStructBegin(struct);
        {
        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }

}
