/*
 * Thrift argument struct for the whisperlinkConsumerInit call, carrying one optional string id as
 * field 1. write emits the id only when it is non-null, and read fills it back in while skipping
 * anything it does not recognise. A null id therefore survives a write-then-read round trip as
 * null, and an unknown field from a peer never stops the read.
 */
package app.discovery2;

import java.io.Serializable;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class WhisperlinkConsumerInitArgs implements Serializable {
    /**
     * Field 1 of string type; write uses this descriptor, and read matches incoming fields by the
     * same id of 1.
     */
    public static final TField ID_FIELD_DESC = new TField("id", TType.STRING, (short) 1);
    public String id;

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField schemeField = iprot.readFieldBegin();
            if (schemeField.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            switch (schemeField.id) {
                case 1:
                    // 11 is Thrift's STRING type code, so a field 1 of any other type is skipped
                    // and id keeps whatever value it already had.
                    if (schemeField.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    } else {
                        this.id = iprot.readString();
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, schemeField.type);
                    break;
            }
            // Each handled or skipped field is closed before the next header is read; the loop
            // ends only at the STOP marker.
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        TStruct struct = new TStruct("whisperlinkConsumerInit_args");
        oprot.writeStructBegin(struct);
        if (this.id != null) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeString(this.id);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public WhisperlinkConsumerInitArgs(String id) {
        this.id = id;
    }

    public WhisperlinkConsumerInitArgs() {
    }
}
