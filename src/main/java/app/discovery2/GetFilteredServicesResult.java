/*
 * Encodes and decodes a struct whose single field, id 0, is a list of nested Description structs.
 * read rebuilds success from the list header, creating one Description per element and letting
 * each read its own fields. write emits the list only when success is non-null: a header with the
 * element count, then each Description in iteration order.
 */
package app.discovery2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class GetFilteredServicesResult implements Serializable {
    public static final TField successField = new TField("success", TType.LIST, (short)0);

    public List success;

    public final void read(TProtocol iprot) throws TException {
        // Nothing is reset before decoding. If field 0 is missing, success keeps its prior list,
        // which is null on a fresh instance.
        iprot.readStructBegin();

        while(true) {
            TField __field = iprot.readFieldBegin();
            // a field of type 0 marks the end of the struct
            if (__field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }

            switch (__field.id) {
                case 0:
                    if (__field.type == TType.LIST) {
                        TList list = iprot.readListBegin();
                        // A new list presized to the header count replaces any previous one, so a
                        // repeated field 0 leaves only the last list.
                        this.success = new ArrayList(list.size);

                        // Consumes exactly list.size nested structs. A header of size 3 yields
                        // three Description objects, appended in the order they were read.
                        for(int i = 0; i < list.size; ++i) {
                            Description service = new Description();
                            service.read(iprot);
                            this.success.add(service);
                        }

                        iprot.readListEnd();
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
        oprot.writeStructBegin(new TStruct("getFilteredServices_result"));
        if (this.success != null) {
            oprot.writeFieldBegin(successField);
            // The count in this header tells the reader how many structs follow, so it must equal
            // the elements the loop writes. Two descriptions give a STRUCT header with size 2 and
            // then two structs.
            oprot.writeListBegin(new TList(TType.STRUCT, this.success.size()));
            Iterator iterator = this.success.iterator();

            while(iterator.hasNext()) {
                // Elements are cast to Description, so a foreign type throws ClassCastException
                // partway through, after the header has already been written.
                Description service = (Description)iterator.next();
                service.write(oprot);
            }

            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
