/*
 * Encodes and decodes a struct whose one optional field, id 1, is a nested DescriptionFilter. read
 * builds a new DescriptionFilter for a struct-typed field 1 and passes the protocol to its read.
 * write includes filter only when it is non-null, so null and absent encode the same way.
 */
package app.discovery2;

import java.io.Serializable;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class GetKnownDevicesArgs implements Serializable {
    public static final TField filterField = new TField("filter", TType.STRUCT, (short)1);

    public DescriptionFilter filter;

    /**
     * filter remains null, so write emits just the struct header and the stop marker.
     */
    public GetKnownDevicesArgs() {
    }

    public final void read(TProtocol iprot) throws TException {
        // Reading fills this object in place. A missing field 1 leaves filter at its earlier
        // value.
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
                    // A non-struct type at id 1 is skipped rather than rejected, leaving filter
                    // untouched.
                    if (__field.type == TType.STRUCT) {
                        this.filter = new DescriptionFilter();
                        this.filter.read(iprot);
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
        oprot.writeStructBegin(new TStruct("getKnownDevices_args"));
        if (this.filter != null) {
            oprot.writeFieldBegin(filterField);
            this.filter.write(oprot);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * The filter is kept as passed; null causes write to leave field 1 out.
     */
    public GetKnownDevicesArgs(DescriptionFilter filter) {
        this.filter = filter;
    }
}
