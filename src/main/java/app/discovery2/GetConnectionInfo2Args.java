/*
 * Encodes and decodes a struct with one optional string, uuid, at field id 1. read fills uuid from
 * a string field with that id and skips everything else until the stop marker. write emits uuid
 * only when it is non-null and always ends with the stop marker.
 */
package app.discovery2;

import java.io.Serializable;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class GetConnectionInfo2Args implements Serializable {
    public static final TField uuidField = new TField("uuid", TType.STRING, (short)1);

    public String uuid;

    /**
     * Leaves uuid null, so write on such an instance produces a struct that contains only the stop
     * marker.
     */
    public GetConnectionInfo2Args() {
    }

    public final void read(TProtocol iprot) throws TException {
        // Fields are not cleared first, so if field 1 is absent uuid keeps whatever it held before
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
                    // Id 1 is accepted only with string type. The same id with any other type is
                    // skipped and leaves uuid unchanged.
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
        oprot.writeStructBegin(new TStruct("getConnectionInfo2_args"));
        if (this.uuid != null) {
            oprot.writeFieldBegin(uuidField);
            oprot.writeString(this.uuid);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * A null uuid is allowed; write then simply leaves the field out.
     */
    public GetConnectionInfo2Args(String uuid) {
        this.uuid = uuid;
    }
}
