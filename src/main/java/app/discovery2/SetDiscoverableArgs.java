/*
 * Carries the arguments of setDiscoverable: a boolean under id 1, an int under id 2 and a list of
 * strings under id 3. read fills the public fields by matching each incoming field's id and type
 * and skips the rest; write emits the fields in id order. The two primitives have no null state,
 * so write sends them every time, while the list is sent only when it is non-null.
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
 * Arguments of setDiscoverable: whether to be discoverable, the action and the explorers concerned.
 */
public final class SetDiscoverableArgs implements Serializable {
    public static final TField uuidField = new TField("uuid", TType.BOOL, (short)1);
    public static final TField visibilityField = new TField("visibility", TType.I32, (short)2);
    public static final TField discoverableField = new TField("discoverable", TType.LIST, (short)3);

    /**
     * False on a new instance, and it stays false if the stream lacks id 1.
     */
    public boolean uuid;
    /**
     * 0 on a new instance, so after a read that lacked id 2 it cannot be told apart from one that
     * sent 0.
     */
    public int visibility;
    public List discoverable;

    public SetDiscoverableArgs() {
    }

    public SetDiscoverableArgs(boolean uuid, int visibility, List discoverable) {
        this.uuid = uuid;
        this.visibility = visibility;
        this.discoverable = discoverable;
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
                    // An id 1 sent with another type, such as an I32, is skipped, and uuid keeps
                    // its prior value.
                    if (field.type == TType.BOOL) {
                        this.uuid = iprot.readBool();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I32) {
                        this.visibility = iprot.readI32();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.LIST) {
                        TList list = iprot.readListBegin();
                        this.discoverable = new ArrayList(list.size);
                        for (int i = 0; i < list.size; i++) {
                            String element = iprot.readString();
                            this.discoverable.add(element);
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
        oprot.writeStructBegin(new TStruct("setDiscoverable_args"));
        // Always written, so a peer gets values for ids 1 and 2 even if the caller never set them.
        oprot.writeFieldBegin(uuidField);
        oprot.writeBool(this.uuid);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(visibilityField);
        oprot.writeI32(this.visibility);
        oprot.writeFieldEnd();
        if (this.discoverable != null) {
            oprot.writeFieldBegin(discoverableField);
            // The elements must be Strings. The declared count is the list's size at this moment.
            oprot.writeListBegin(new TList(TType.STRING, this.discoverable.size()));
            for (Object element : this.discoverable) {
                oprot.writeString((String) element);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
