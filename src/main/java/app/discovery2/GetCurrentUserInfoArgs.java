/*
 * Encodes and decodes a struct with one boolean, returnUserinfo, at field id 1, plus a one-slot
 * isset array recording whether the boolean was supplied. Both constructors allocate the array.
 * read sets its slot only when a boolean arrives at id 1. write sends the boolean every time
 * without consulting the array.
 */
package app.discovery2;

import java.io.Serializable;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class GetCurrentUserInfoArgs implements Serializable {
    /**
     * Slot 0 belongs to returnUserinfo. Because a primitive boolean cannot be null, this flag is
     * what separates an explicit false from a value never set.
     */
    public boolean[] __isset_vector;
    public static final TField returnUserinfoField = new TField("returnUserinfo", TType.BOOL, (short)1);

    public boolean returnUserinfo;

    public GetCurrentUserInfoArgs() {
        this.__isset_vector = new boolean[1];
    }

    public final void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while(true) {
            TField __field = iprot.readFieldBegin();
            // a field of type 0 marks the end of the struct
            if (__field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }

            switch (__field.id) {
                case 1:
                    // The flag is set only together with a real boolean read, so a skipped or
                    // mismatched field 1 leaves slot 0 as it was.
                    if (__field.type == TType.BOOL) {
                        this.returnUserinfo = iprot.readBool();
                        this.__isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, __field.type);
            }

            iprot.readFieldEnd();
        }
    }

    public final void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("getCurrentUserInfo_args"));
        // Unlike the null-checked fields in the other structs, this field is always written. An
        // instance from the no-arg constructor therefore sends false at field 1.
        oprot.writeFieldBegin(returnUserinfoField);
        oprot.writeBool(this.returnUserinfo);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public GetCurrentUserInfoArgs(boolean returnUserinfo) {
        this.__isset_vector = new boolean[1];
        this.returnUserinfo = returnUserinfo;
        // Marks the value as supplied, so false passed here counts as set, unlike the default
        // false from the no-arg constructor.
        this.__isset_vector[0] = true;
    }
}
