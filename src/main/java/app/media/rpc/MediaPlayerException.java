/*
 * A Thrift exception struct that holds a code and a message. read decodes id 1 as an I32 and turns
 * it into a MediaPlayerErrorCode, decodes id 2 as a string, and skips everything else. write sends
 * each field only when it is non-null.
 */
package app.media.rpc;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * The error a remote player declares: a code (0 an illegal argument, 1 an illegal state) and a
 * message.
 */
public class MediaPlayerException extends TException {
    public static final TField codeField = new TField("code", TType.I32, (short) 1);
    public static final TField messageField = new TField("message", TType.STRING, (short) 2);

    public MediaPlayerErrorCode code;
    public String message;

    public MediaPlayerErrorCode getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        // Returns this class's own field rather than anything held by TException, so it stays null
        // until read or an assignment sets it.
        return message;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.I32) {
                // An unknown number, such as 7, becomes null here, and write then omits the code
                // altogether.
                this.code = MediaPlayerErrorCode.findByValue(iprot.readI32());
            } else if (field.id == 2 && field.type == TType.STRING) {
                this.message = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        // read never checks this struct name; it matches fields by id and type only.
        oprot.writeStructBegin(new TStruct("SimplePlayerException"));
        if (this.code != null) {
            oprot.writeFieldBegin(codeField);
            oprot.writeI32(this.code.getValue());
            oprot.writeFieldEnd();
        }
        if (this.message != null) {
            oprot.writeFieldBegin(messageField);
            oprot.writeString(this.message);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
