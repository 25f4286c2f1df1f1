/*
 * Empty Thrift result struct for whisperlinkConsumerInit: write emits only a stop marker, and read
 * drains a reply body by skipping every field up to the stop marker, so a void call can consume
 * its reply without decoding anything.
 */
package app.discovery2;

import org.apache.thrift.protocol.TType;

import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class WhisperlinkConsumerInitResult implements Serializable {

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField schemeField = iprot.readFieldBegin();
            if (schemeField.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else {
                // Skipping by the declared field type keeps the protocol aligned, whatever fields
                // the body holds.
                TProtocolUtil.skip(iprot, schemeField.type);
                iprot.readFieldEnd();
            }
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("whisperlinkConsumerInit_result"));
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
