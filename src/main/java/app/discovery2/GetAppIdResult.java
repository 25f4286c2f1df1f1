/*
 * Carries the getAppId return value, a string stored in appId, as field 0, the success slot of the
 * reply. write emits it only when it is non-null, and read sets it only from a STRING field with
 * id 0, skipping all other fields. A null appId is therefore sent as an absent field and reads
 * back as null.
 */
package app.discovery2;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class GetAppIdResult implements Serializable {
    public static final TField successField = new TField("success", TType.STRING, (short)0);

    public String appId;

    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();

        while (true) {
            TField field = protocol.readFieldBegin();

            if (field.type == TType.STOP) {
                break;
            } else {
                switch (field.id) {
                    case 0:
                    {
                        // A field 0 of any other type is skipped, and appId keeps its previous
                        // value, which is null on a fresh instance.
                        if (field.type == TType.STRING) {
                            appId = protocol.readString();
                        } else {
                            TProtocolUtil.skip(protocol, field.type);
                        }

                        break;
                    }
                    default:
                        TProtocolUtil.skip(protocol, field.type);
                }
            }

            protocol.readFieldEnd();
        }
        protocol.readStructEnd();
    }

    public void write(TProtocol protocol) throws TException {
        TStruct struct = new TStruct("getAppId_result");

        protocol.writeStructBegin(struct);
        {
            if (appId != null) {
                protocol.writeFieldBegin(successField);
                protocol.writeString(appId);
                protocol.writeFieldEnd();
            }

        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }

}
