/*
 * Carries the arguments of a search call: a Description under id 1 and a list of explorer id
 * strings under id 2. read rebuilds both from a Thrift protocol and hands the struct to
 * Description.read; write emits whichever field is non-null and hands the struct to
 * Description.write. Absent or mistyped fields are skipped on read, leaving the current value in
 * place.
 */
package app.discovery2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Arguments of search: the service looked for and the explorers that search.
 */
public final class SearchArgs implements Serializable {
    public static final TField sdField = new TField("sd", TType.STRUCT, (short)1);
    public static final TField explorerIdField = new TField("explorerId", TType.LIST, (short)2);

    public Description sd;
    /**
     * Raw list whose elements write casts to String. An empty list is still written, as a list of
     * size 0, while null omits the field.
     */
    public List explorerId;

    public SearchArgs() {
    }

    public SearchArgs(Description sd, List explorerId) {
        this.sd = sd;
        this.explorerId = explorerId;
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
                        // A fresh Description is made for each read, so reading into a reused
                        // instance never merges with the old value.
                        this.sd = new Description();
                        this.sd.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.LIST) {
                        TList list = iprot.readListBegin();
                        // Presized to the declared element count; elements keep their wire order.
                        this.explorerId = new ArrayList(list.size);
                        for (int i = 0; i < list.size; i++) {
                            String element = iprot.readString();
                            this.explorerId.add(element);
                        }
                        iprot.readListEnd();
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
        oprot.writeStructBegin(new TStruct("search_args"));
        // sd is written before explorerId, in ascending id order; read matches fields by id, so
        // the order does not matter to it.
        if (this.sd != null) {
            oprot.writeFieldBegin(sdField);
            this.sd.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.explorerId != null) {
            oprot.writeFieldBegin(explorerIdField);
            oprot.writeListBegin(new TList(TType.STRING, this.explorerId.size()));
            for (Object element : this.explorerId) {
                oprot.writeString((String) element);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
