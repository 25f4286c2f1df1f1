/*
 * Carries a remote Device, the list of lost Description values and an explorer id string for
 * remoteServicesLost through a Thrift protocol. read loops until STOP and takes field 1 as a
 * nested Device, field 2 as a list of Descriptions and field 3 as a string, each only on a
 * matching wire type; other input is skipped. write emits each present value in id order 1 to 3
 * and leaves out nulls. Fields missing from the stream therefore keep whatever the receiving
 * object already held.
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
 * Arguments of remoteServicesLost: the remote device, the services lost and the explorer that lost them.
 */
public final class RemoteServicesLostArgs implements Serializable {
    public static final TField remoteDeviceInfoField = new TField("remoteDeviceInfo", TType.STRUCT, (short)1);
    /**
     * List elements are written as structs and read back one by one as Description objects.
     */
    public static final TField serviceDescriptionsField = new TField("serviceDescriptions", TType.LIST, (short)2);
    public static final TField explorerIdField = new TField("explorerId", TType.STRING, (short)3);

    public Device remoteDeviceInfo;
    /**
     * Each element must be a non-null Description for write, which casts every element. A null
     * list leaves field 2 off the wire.
     */
    public List serviceDescriptions;
    public String explorerId;

    public RemoteServicesLostArgs() {
    }

    public RemoteServicesLostArgs(Device remoteDeviceInfo, List serviceDescriptions, String explorerId) {
        this.remoteDeviceInfo = remoteDeviceInfo;
        this.serviceDescriptions = serviceDescriptions;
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
                        this.remoteDeviceInfo = new Device();
                        this.remoteDeviceInfo.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.LIST) {
                        TList list = iprot.readListBegin();
                        // Capacity comes from the header. For example, a count of 2 gives exactly
                        // two Description reads. A repeated field 2 replaces the earlier list.
                        this.serviceDescriptions = new ArrayList(list.size);
                        for (int i = 0; i < list.size; i++) {
                            Description element = new Description();
                            element.read(iprot);
                            this.serviceDescriptions.add(element);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        // When field 3 is missing or not typed STRING, explorerId keeps its prior
                        // value, which is null on a new instance.
                        this.explorerId = iprot.readString();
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
        oprot.writeStructBegin(new TStruct("remoteServicesLost_args"));
        if (this.remoteDeviceInfo != null) {
            oprot.writeFieldBegin(remoteDeviceInfoField);
            this.remoteDeviceInfo.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.serviceDescriptions != null) {
            oprot.writeFieldBegin(serviceDescriptionsField);
            // A size of 0 is still written for an empty list, so the reader builds an empty list
            // rather than leaving null.
            oprot.writeListBegin(new TList(TType.STRUCT, this.serviceDescriptions.size()));
            for (Object element : this.serviceDescriptions) {
                ((Description) element).write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        // Fields go out in ascending id order, though read accepts them in any order since it
        // switches on the id.
        if (this.explorerId != null) {
            oprot.writeFieldBegin(explorerIdField);
            oprot.writeString(this.explorerId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
