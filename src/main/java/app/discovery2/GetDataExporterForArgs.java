/*
 * Encodes and decodes a struct with one optional string, dataProvider, at field id 1. read assigns
 * dataProvider when that id arrives with string type and skips every other field until the stop
 * marker. write includes dataProvider only when it is non-null, and always closes with the stop
 * marker.
 */
package app.discovery2;

import java.io.Serializable;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class GetDataExporterForArgs implements Serializable {
    public static final TField dataProviderField = new TField("dataProvider", TType.STRING, (short)1);

    public String dataProvider;

    /**
     * dataProvider starts null, so write on such an instance emits only the struct header and the
     * stop marker.
     */
    public GetDataExporterForArgs() {
    }

    public final void read(TProtocol iprot) throws TException {
        // Decoding fills this instance in place. A stream without field 1 leaves dataProvider at
        // its previous value.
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
                    // Any other type arriving at id 1 is skipped, not treated as an error, so read
                    // still returns normally.
                    if (__field.type == TType.STRING) {
                        this.dataProvider = iprot.readString();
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
        oprot.writeStructBegin(new TStruct("getDataExporterFor_args"));
        if (this.dataProvider != null) {
            oprot.writeFieldBegin(dataProviderField);
            oprot.writeString(this.dataProvider);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * A null argument is accepted, and write then leaves field 1 out entirely.
     */
    public GetDataExporterForArgs(String dataProvider) {
        this.dataProvider = dataProvider;
    }
}
