/*
 * Carries the single Device argument of getServicesByDevice across a Thrift protocol. read fills
 * device from field id 1 when it arrives as a struct and skips other fields. write sends field 1
 * only if device is set, then the stop marker.
 */
package app.discovery2;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Arguments of getServicesByDevice: the device.
 */
public final class GetServicesByDeviceArgs implements Serializable {
    /**
     * This uses id 1, unlike the result structs, which use id 0. read matches this id together
     * with the STRUCT type.
     */
    public static final TField deviceField = new TField("device", TType.STRUCT, (short)1);

    public Device device;

    public GetServicesByDeviceArgs() {
    }

    public GetServicesByDeviceArgs(Device device) {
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
                    if (field.type == TType.STRUCT) {
                        // A fresh Device is made for each field 1 seen, so a repeated field leaves
                        // the last one. With no field 1, device keeps its prior value, which is
                        // null on a new instance.
                        this.device = new Device();
                        this.device.read(iprot);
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
        oprot.writeStructBegin(new TStruct("getServicesByDevice_args"));
        if (this.device != null) {
            oprot.writeFieldBegin(deviceField);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
