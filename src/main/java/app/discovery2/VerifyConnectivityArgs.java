/*
 * Carries the single argument of verifyConnectivity, a list of device strings under id 1, across a
 * Thrift protocol. read rebuilds the list in wire order from the declared count and skips any
 * other field, or a field 1 of another type. write emits the list only when it is non-null, then
 * the STOP marker.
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
 * Arguments of verifyConnectivity: the uuids of the devices to check.
 */
public final class VerifyConnectivityArgs implements Serializable {
    public static final TField deviceField = new TField("device", TType.LIST, (short)1);

    /**
     * Raw list; write casts each element to String, so another type throws ClassCastException
     * after the list header has already been written.
     */
    public List device;

    public VerifyConnectivityArgs() {
    }

    public VerifyConnectivityArgs(List device) {
        this.device = device;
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
                    if (field.type == TType.LIST) {
                        TList list = iprot.readListBegin();
                        // Replaces any earlier list rather than appending: reading two elements
                        // into an instance that holds five leaves two.
                        this.device = new ArrayList(list.size);
                        for (int i = 0; i < list.size; i++) {
                            String element = iprot.readString();
                            this.device.add(element);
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
        oprot.writeStructBegin(new TStruct("verifyConnectivity_args"));
        if (this.device != null) {
            oprot.writeFieldBegin(deviceField);
            // The count in the header comes from size() before iterating, so the list must not
            // change during write.
            oprot.writeListBegin(new TList(TType.STRING, this.device.size()));
            for (Object element : this.device) {
                oprot.writeString((String) element);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
