/*
 * Encodes and decodes, over a Thrift protocol, a struct whose only field is a list of strings held
 * in explorers and sent as field id 0, named success. read walks the fields until the stop marker
 * and rebuilds explorers from a list header and its elements. write emits the list only when
 * explorers is non-null, so a null list and a missing field look the same on the wire.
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

public final class GetAvailableExplorersResult implements Serializable {
    /**
     * Descriptor used by write for the list's field header. read does not use it and instead
     * matches on id 0 and the LIST type directly.
     */
    public static final TField successField = new TField("success", TType.LIST, (short)0);

    public List explorers;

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
                case 0:
                    if (__field.type == TType.LIST) {
                        TList list = iprot.readListBegin();
                        // Assigns a new list sized from the header count, so if field 0 appears
                        // twice only the last list survives.
                        this.explorers = new ArrayList(list.size);

                        // Reads exactly list.size strings. For example, a header of size 3 leads
                        // to three readString calls before readListEnd.
                        for(int i = 0; i < list.size; ++i) {
                            String explorer = iprot.readString();
                            this.explorers.add(explorer);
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
        oprot.writeStructBegin(new TStruct("getAvailableExplorers_result"));
        if (explorers != null) {
            oprot.writeFieldBegin(successField);
            // The reader relies on this count, so it must equal the number of elements written
            // below. For ["a","b"] the header is STRING with size 2, followed by two strings.
            oprot.writeListBegin(new TList(TType.STRING, explorers.size()));
            Iterator iterator = this.explorers.iterator();

            while(iterator.hasNext()) {
                // Each element is cast to String, so a non-String entry throws ClassCastException
                // after the list header has already been written.
                String explorer = (String)iterator.next();
                oprot.writeString(explorer);
            }

            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
