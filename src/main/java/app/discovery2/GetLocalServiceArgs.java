/*
 * Encodes and decodes a struct with one optional string, sid, at field id 1. read assigns sid when
 * that id comes with string type and skips all other fields until the stop marker. write emits sid
 * only when it is non-null, so a null sid encodes as an empty struct.
 */
package app.discovery2;

import java.io.Serializable;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class GetLocalServiceArgs implements Serializable {
    public static final TField sidField = new TField("sid", TType.STRING, (short)1);

    public String sid;

    /**
     * sid starts null, and writing this instance gives only the header and the stop marker.
     */
    public GetLocalServiceArgs() {
    }

    public final void read(TProtocol iprot) throws TException {
        // The instance is modified in place. Without field 1, sid keeps the value it had before
        // the call.
        iprot.readStructBegin();

        while(true) {
            TField __field = iprot.readFieldBegin();
            // a field of type 0 marks the end of the struct
            if (__field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }

            switch (__field.id) {
                case 1:
                    // Any other type at id 1 is skipped without error, so sid is not set in that
                    // case.
                    if (__field.type == TType.STRING) {
                        this.sid = iprot.readString();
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
        oprot.writeStructBegin(new TStruct("getLocalService_args"));
        if (this.sid != null) {
            oprot.writeFieldBegin(sidField);
            oprot.writeString(this.sid);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * The string is stored unchanged; a null sid is omitted by write.
     */
    public GetLocalServiceArgs(String sid) {
        this.sid = sid;
    }
}
