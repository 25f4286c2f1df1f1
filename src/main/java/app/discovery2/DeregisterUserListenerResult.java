/*
 * Represents the empty reply of deregisterUserListener. write sends a struct with no fields, only
 * a stop marker, and read discards any field it finds. The client uses it only to consume the
 * reply body before reading the message end.
 */
package app.discovery2;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class DeregisterUserListenerResult implements Serializable {

    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();

        while (true) {
            TField field = protocol.readFieldBegin();

            if (field.type == TType.STOP) {
                break;
            } else {
                // Skipping each field by its type keeps the stream aligned on the next field
                // header.
                TProtocolUtil.skip(protocol, field.type);
            }

            protocol.readFieldEnd();
        }
        protocol.readStructEnd();
    }

    public void write(TProtocol protocol) throws TException {
        TStruct struct = new TStruct("deregisterUserListener_result");

        protocol.writeStructBegin(struct);
        {
        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }

}
