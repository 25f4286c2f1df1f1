/*
 * Encodes and decodes a struct whose one optional field is the string uuid at id 1. read walks the
 * fields, takes uuid from a string-typed id 1, and skips the rest until the stop marker. write
 * emits uuid only when it is non-null, so null and absent encode identically.
 */
package app.discovery2;

import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class GetDeviceArgs implements Serializable {
    public static final TField uuidField = new TField("uuid", TType.STRING, (short)1);

    public String uuid;

    /**
     * uuid stays null here, and writing this instance yields only the header and the stop marker.
     */
    public GetDeviceArgs() {
    }

    public final void read(TProtocol iprot) throws TException {
        // The instance is updated in place. If field 1 never arrives, uuid retains its earlier
        // value.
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
                    // A mismatched type at id 1 is skipped silently, so the call succeeds without
                    // setting uuid.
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
        oprot.writeStructBegin(new TStruct("getDevice_args"));
        if (this.uuid != null) {
            oprot.writeFieldBegin(uuidField);
            oprot.writeString(this.uuid);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * The given string is kept as is; null means write will omit the field.
     */
    public GetDeviceArgs(String uuid) {
        this.uuid = uuid;
    }
}
