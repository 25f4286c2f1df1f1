/*
 * Holds the list of Description values that getServicesByDevice returns and moves it through a
 * Thrift protocol. read loops over incoming fields until STOP, rebuilds the list from field 0 when
 * typed LIST and skips any other field. write emits field 0 only when the list is non-null, then
 * the stop marker.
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
 * Result of getServicesByDevice: the services the device offers.
 */
public final class GetServicesByDeviceResult implements Serializable {
    /**
     * Id 0 carries the call's return value. read matches only this id and the LIST type, never the
     * name.
     */
    public static final TField servicesField = new TField("success", TType.LIST, (short)0);

    /**
     * All elements must be non-null Description objects, since write casts each one. A null list
     * leaves the field off the wire.
     */
    public List services;

    public GetServicesByDeviceResult() {
    }

    public GetServicesByDeviceResult(List services) {
        this.services = services;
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
                        // Capacity comes from the header count. A repeated field 0 replaces the
                        // earlier list instead of adding to it.
                        this.services = new ArrayList(list.size);
                        for (int i = 0; i < list.size; i++) {
                            Description element = new Description();
                            element.read(iprot);
                            this.services.add(element);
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
        oprot.writeStructBegin(new TStruct("getServicesByDevice_result"));
        if (this.services != null) {
            oprot.writeFieldBegin(servicesField);
            // Element type STRUCT and the current size form the header. For example, one service
            // gives size 1 and a single nested struct. An empty list writes size 0, so the reader
            // gets an empty list, not null.
            oprot.writeListBegin(new TList(TType.STRUCT, this.services.size()));
            for (Object element : this.services) {
                ((Description) element).write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
