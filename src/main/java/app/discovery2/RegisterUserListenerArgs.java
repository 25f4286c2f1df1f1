/*
 * Carries a DeviceCallback and a boolean flag for registerUserListener through a Thrift protocol.
 * read fills listener from field 1 and returnUserInfo from field 2 when their types match, and
 * skips other ids or types. write sends the listener only when non-null but always sends the flag,
 * then the stop marker.
 */
package app.discovery2;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Arguments of registerUserListener: the listener and whether it wants the user information.
 */
public final class RegisterUserListenerArgs implements Serializable {
    public static final TField listenerField = new TField("listener", TType.STRUCT, (short)1);
    public static final TField returnUserInfoField = new TField("returnUserInfo", TType.BOOL, (short)2);

    public DeviceCallback listener;
    /**
     * Starts as false. read leaves it unchanged when field 2 is absent or not typed BOOL.
     */
    public boolean returnUserInfo;

    public RegisterUserListenerArgs() {
    }

    public RegisterUserListenerArgs(DeviceCallback listener, boolean returnUserInfo) {
        this.listener = listener;
        this.returnUserInfo = returnUserInfo;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRUCT) {
                        // A new listener is built from the stream on each field 1, replacing any
                        // earlier one. The nested read must consume its whole struct before field
                        // 2 can be read.
                        this.listener = new DeviceCallback();
                        this.listener.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.BOOL) {
                        this.returnUserInfo = iprot.readBool();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("registerUserListener_args"));
        if (this.listener != null) {
            oprot.writeFieldBegin(listenerField);
            this.listener.write(oprot);
            oprot.writeFieldEnd();
        }
        // Written even when false, since a boolean has no null state. A receiver therefore always
        // gets field 2 from this writer.
        oprot.writeFieldBegin(returnUserInfoField);
        oprot.writeBool(this.returnUserInfo);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
