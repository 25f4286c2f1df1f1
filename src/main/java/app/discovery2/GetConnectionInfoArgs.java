/*
 * Encodes and decodes a struct carrying a single optional string, uuid, as field id 1. read
 * assigns uuid when that id arrives with string type, skips every other field, and stops at the
 * stop marker. write includes uuid only when it is non-null, so null and absent are the same on
 * the wire.
 */
package app.discovery2;

import java.io.Serializable;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class GetConnectionInfoArgs implements Serializable {
    public static final TField uuidField = new TField("uuid", TType.STRING, (short)1);

    public String uuid;

    /**
     * Creates an instance with uuid null. Writing it yields an empty struct: just the header and
     * the stop marker.
     */
    public GetConnectionInfoArgs() {
    }

    public final void read(TProtocol iprot) throws TException {
        // Decoding updates this instance in place. Any value uuid held before stays if the stream
        // lacks field 1.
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
                    // A type mismatch on id 1 is skipped rather than rejected, so the call still
                    // succeeds and uuid keeps its prior value.
                    if (__field.type == TType.STRING) {
                        this.uuid = iprot.readString();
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
        oprot.writeStructBegin(new TStruct("getConnectionInfo_args"));
        if (this.uuid != null) {
            oprot.writeFieldBegin(uuidField);
            oprot.writeString(this.uuid);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * The string is stored as given; passing null means the field will be omitted on write.
     */
    public GetConnectionInfoArgs(String uuid) {
        this.uuid = uuid;
    }
}
