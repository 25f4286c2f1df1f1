/*
 * Decodes the pause reply, whose only declared field is a MediaPlayerException at id 1; reading
 * stops at the STOP type (0x00). Any other id, or id 1 arriving with a non-struct type, is
 * skipped. In that case ue stays null and MediaPlayerClient.pause returns normally.
 */
package app.media.rpc;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;

public final class PauseResult implements java.io.Serializable {

    public static final TField ueFieldDesc = new TField("ue", TType.STRUCT, (short) 1);

    public MediaPlayerException ue;

    public PauseResult() {
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0x00) {
                break;
            }
            switch (field.id) {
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
