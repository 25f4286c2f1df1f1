/*
 * Empty Thrift struct for the removeServiceFilter reply: write emits only the STOP marker, and
 * read consumes every incoming field without storing anything, so a reply carrying any fields
 * still parses.
 */
package app.discovery2;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Result of removeServiceFilter: none.
 */
public final class RemoveServiceFilterResult implements Serializable {

    public RemoveServiceFilterResult() {
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Each field is skipped by its declared type, which keeps the stream aligned for whatever
        // follows the struct.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("removeServiceFilter_result"));
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
