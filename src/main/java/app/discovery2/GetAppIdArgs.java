/*
 * Carries the sid argument of a getAppId request as string field 1. write emits it only when it is
 * non-null. read walks the fields until the stop marker, taking sid from a STRING field 1 and
 * skipping any other field, so a missing or mistyped sid leaves the field null.
 */
package app.discovery2;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class GetAppIdArgs implements Serializable {
    public static final TField sidField = new TField("sid", TType.STRING, (short)1);

    public String sid;

    /**
     * Leaves sid null until read or an assignment fills it.
     */
    public GetAppIdArgs() {}

    public GetAppIdArgs(String sid) {
        this.sid = sid;
    }

    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();

        while (true) {
            TField field = protocol.readFieldBegin();

            if (field.type == TType.STOP) {
                break;
            } else {
                switch (field.id) {
                    case 1:
                    {
                        if (field.type == TType.STRING) {
                            sid = protocol.readString();
                        } else {
                            TProtocolUtil.skip(protocol, field.type);
                        }

                        break;
                    }
                    default:
                        // Unknown ids are skipped by their declared type, so a peer that sends
                        // extra fields is still read through to its stop marker.
                        TProtocolUtil.skip(protocol, field.type);
                }
            }

            protocol.readFieldEnd();
        }
        protocol.readStructEnd();
    }

    public void write(TProtocol protocol) throws TException {
        TStruct struct = new TStruct("getAppId_args");

        protocol.writeStructBegin(struct);
        {
            if (sid != null) {
                protocol.writeFieldBegin(sidField);
                protocol.writeString(sid);
                protocol.writeFieldEnd();
            }

        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }

}
