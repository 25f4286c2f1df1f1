package app.discovery2;

import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Argument struct for getDevice. It carries the device uuid string as field 1.
 */
public final class GetDeviceArgs implements Serializable {
    public static final TField uuidField = new TField("uuid", (byte)11, (short)1);

    public String uuid;

    public GetDeviceArgs() {
    }

    public final void read(TProtocol iprot) throws TException {
        iprot.t();

        while(true) {
            TField __field = iprot.f();
            // a field of type 0 marks the end of the struct
            if (__field.b == 0) {
                iprot.u();
                return;
            }

            switch (__field.c) {
                case 1:
                    if (__field.b == 11) {
                        // Type 11 is string. Any other type on field 1 is skipped, and uuid keeps
                        // its prior value.
                        this.uuid = iprot.s();
                    } else {
                        TProtocolUtil.skip(iprot, __field.b);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, __field.b);
            }

            iprot.g();
        }
    }

    public final void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("getDevice_args"));
        // When uuid is null, the struct is written with no fields.
        if (this.uuid != null) {
            oprot.writeFieldBegin(uuidField);
            oprot.writeString(this.uuid);
            oprot.y();
        }

        oprot.z();
        oprot.L();
    }

    public GetDeviceArgs(String uuid) {
        this.uuid = uuid;
    }
}
