/*
 * Decodes the getDuration reply into either a 64-bit success value (field 0) or a
 * MediaPlayerException (field 1). A long cannot be null, so slot 0 of the isset array records
 * whether field 0 actually arrived. MediaPlayerClient.getDuration reads that flag through
 * getIssetFlags before trusting success. Fields with an unknown id, or a known id with an
 * unexpected wire type, are skipped rather than rejected.
 */
package app.media.rpc;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;

public final class GetDurationResult implements java.io.Serializable {

    /**
     * Only slot 0 is used. It stays false unless an I64 field 0 was read, so a reply carrying
     * duration 0 can be told apart from a reply with no value.
     */
    public boolean[] __isset_vector = new boolean[1];

    /**
     * @return the __isset_vector
     */
    public static boolean[] getIssetFlags(GetDurationResult me) {
        return me.__isset_vector;
    }

    public static final TField successFieldDesc = new TField("success", TType.I64, (short) 0);
    public static final TField ueFieldDesc = new TField("ue", TType.STRUCT, (short) 1);

    public long success;
    public MediaPlayerException ue;

    public GetDurationResult() {
    }


    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0x00) {
                break;
            }
            switch (field.id) {
                case 0:
                    if (field.type == TType.I64) {
                        this.success = iprot.readI64();
                        this.__isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 1:
                    if (field.type == TType.STRUCT) {
                        this.ue = new MediaPlayerException();
                        this.ue.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }


}
