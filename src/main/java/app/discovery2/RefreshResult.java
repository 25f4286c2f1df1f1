/*
 * Holds the boolean result of refresh and moves it through a Thrift protocol. read takes field 0
 * when it is typed BOOL and skips the rest. write always emits field 0.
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
 * Result of refresh: whether a refresh started.
 */
public final class RefreshResult implements Serializable {
    public static final TField successField = new TField("success", TType.BOOL, (short)0);

    public boolean success;
    public boolean[] isset = new boolean[1];

    /**
     * Returns the instance's own array, not a copy, so changes made through it show on the result.
     */
    public static boolean[] issetFlags(RefreshResult result) {
        return result.isset;
    }

    public RefreshResult() {
    }

    public RefreshResult(boolean success) {
        this.success = success;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 0:
                    if (field.type == TType.BOOL) {
                        // If field 0 is missing or has another type, success keeps its current
                        // value, which is false on a new instance.
                        this.success = iprot.readBool();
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
        oprot.writeStructBegin(new TStruct("refresh_result"));
        // This field is written every time, because a primitive has no null to mark it absent. A
        // false result therefore still appears on the wire.
        oprot.writeFieldBegin(successField);
        oprot.writeBool(this.success);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
