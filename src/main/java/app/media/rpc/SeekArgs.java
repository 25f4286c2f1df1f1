/*
 * Serializes the seek request. The seek mode goes out as field 1, written as the enum's I32 value
 * from getValue. The target position in milliseconds goes out as field 2, an I64.
 * MediaPlayerClient.seek builds it from its two arguments and writes it after the message header.
 */
package app.media.rpc;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class SeekArgs implements java.io.Serializable {

    public static final TField seekModeFieldDesc = new TField("seekMode", TType.I32, (short) 1);
    public static final TField positionMillisecondsFieldDesc = new TField("positionMilliseconds", TType.I64, (short) 2);

    public PlayerSeekMode seekMode;
    public long positionMilliseconds;

    public SeekArgs(PlayerSeekMode seekMode, long positionMilliseconds) {
        this.seekMode = seekMode;
        this.positionMilliseconds = positionMilliseconds;
        this.__isset_vector[0] = true;
    }

    public boolean[] __isset_vector = new boolean[1];

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("seek_args"));
        // A null mode leaves field 1 out. The position is written unconditionally, so 0 is sent as
        // a real position.
        if (seekMode != null) {
            oprot.writeFieldBegin(seekModeFieldDesc);
            oprot.writeI32(seekMode.getValue());
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(positionMillisecondsFieldDesc);
        oprot.writeI64(this.positionMilliseconds);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }


}
