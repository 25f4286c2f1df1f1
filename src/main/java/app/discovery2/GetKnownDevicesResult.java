/*
 * Holds the list of Device values that getKnownDevices returns and moves it through a Thrift
 * protocol. read walks the incoming fields until STOP, rebuilds the list from field 0 and skips
 * everything else. write emits field 0 only when the list is non-null, then the stop marker.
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
 * Result of getKnownDevices: the devices that offer a matching service.
 */
public final class GetKnownDevicesResult implements Serializable {
    /**
     * Wire id 0 is the only id that read accepts. read matches on id and type alone, so the name
     * text is never compared.
     */
    public static final TField devicesField = new TField("success", TType.LIST, (short)0);

    /**
     * Raw list whose elements must all be non-null Device objects, because write casts each one. A
     * null list leaves the field off the wire.
     */
    public List devices;

    public GetKnownDevicesResult() {
    }

    public GetKnownDevicesResult(List devices) {
        this.devices = devices;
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
                    if (field.type == TType.LIST) {
                        TList list = iprot.readListBegin();
                        // Capacity comes from the count in the list header. A second field 0 in
                        // the same stream replaces the earlier list rather than adding to it.
                        this.devices = new ArrayList(list.size);
                        for (int i = 0; i < list.size; i++) {
                            Device element = new Device();
                            element.read(iprot);
                            this.devices.add(element);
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
        oprot.writeStructBegin(new TStruct("getKnownDevices_result"));
        if (this.devices != null) {
            oprot.writeFieldBegin(devicesField);
            // The header gives STRUCT elements and the current size. For example, two devices give
            // a header of size 2 followed by two nested structs. An empty list still writes a
            // header of size 0, so the reader gets an empty list rather than null.
            oprot.writeListBegin(new TList(TType.STRUCT, this.devices.size()));
            for (Object element : this.devices) {
                ((Device) element).write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
