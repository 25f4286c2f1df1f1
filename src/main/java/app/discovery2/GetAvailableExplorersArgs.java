/*
 * Encodes the request of getAvailableExplorers, which has no arguments. write sends a struct named
 * getAvailableExplorers_args containing nothing but a stop marker. read skips whatever fields
 * arrive until that marker, so both sides stay aligned even if the peer sends fields.
 */
package app.discovery2;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class GetAvailableExplorersArgs implements Serializable {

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
        TStruct struct = new TStruct("getAvailableExplorers_args");

        protocol.writeStructBegin(struct);
        {
        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }

}
