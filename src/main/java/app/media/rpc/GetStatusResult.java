/*
 * Decodes the getStatus reply struct. A PlayerStatus from field 0 fills success, and a
 * MediaPlayerException from field 1 fills ue; each object is created and then reads its own nested
 * struct. Reading stops at the STOP type (0x00), and unknown or mistyped fields are skipped. A
 * reply with neither field leaves both null, which MediaPlayerClient.getStatus turns into
 * MISSING_RESULT.
 */
package app.media.rpc;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;

public final class GetStatusResult implements java.io.Serializable {

    public static final TField successFieldDesc = new TField("success", TType.STRUCT, (short) 0);
    public static final TField ueFieldDesc = new TField("ue", TType.STRUCT, (short) 1);

    public PlayerStatus success;
    public MediaPlayerException ue;

    public GetStatusResult() {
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
                    if (field.type == TType.STRUCT) {
                        this.success = new PlayerStatus();
                        this.success.read(iprot);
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
