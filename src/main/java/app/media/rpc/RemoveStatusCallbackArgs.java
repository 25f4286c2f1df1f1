/*
 * Serializes the request body of a removeStatusCallback call: the callback goes out as struct
 * field 1, written by the callback's own write method between the field markers. MediaPlayerClient
 * builds one per call right after the message header.
 */
package app.media.rpc;

import app.discovery2.DeviceCallback;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

public final class RemoveStatusCallbackArgs implements java.io.Serializable {

    public static final TField callbackFieldDesc = new TField("cb", TType.STRUCT, (short) 1);

    public DeviceCallback callback;

    public RemoveStatusCallbackArgs(DeviceCallback callback) {
        this.callback = callback;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("removeStatusCallback_args"));
        // A null callback leaves field 1 out, so the peer receives an empty struct.
        if (callback != null) {
            oprot.writeFieldBegin(callbackFieldDesc);
            callback.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }


}
