/*
 * Holds the two arguments of an exchangeDeviceServices call, a DeviceServices struct and an
 * explorer id string, and moves them to and from a Thrift protocol. write emits each non-null
 * value under its field id. read loops over incoming fields until the stop marker ends the struct:
 * id 1 goes to the struct, id 2 to the string, and anything else is skipped. Fields the peer
 * leaves out stay null after read.
 */
package app.discovery2;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class ExchangeDeviceServicesArgs implements Serializable {
    /**
     * Ids 1 and 2 with these types are the ones read's switch accepts; a field whose id or type
     * does not match is skipped, not reported.
     */
    public static final TField deviceServicesField = new TField("deviceServices", TType.STRUCT, (short)1);
    public static final TField explorerIdField = new TField("explorerId", TType.STRING, (short)2);

    public DeviceServices deviceServices;
    public String explorerId;

    public ExchangeDeviceServicesArgs() {}

    public ExchangeDeviceServicesArgs(DeviceServices deviceServices, String explorerId) {
        this.deviceServices = deviceServices;
        this.explorerId = explorerId;
    }

    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();

        while (true) {
            TField field = protocol.readFieldBegin();

            if (field.type == TType.STOP) {
                break;
            } else {
                switch (field.id) {
                    case 1:
                    {
                        // A fresh DeviceServices reads the nested struct in place, consuming its
                        // own fields and its stop marker.
                        if (field.type == TType.STRUCT) {
                            deviceServices = new DeviceServices();
                            deviceServices.read(protocol);
                        } else {
                            TProtocolUtil.skip(protocol, field.type);
                        }

                        break;
                    }
                    case 2:
                    {
                        // A field 2 that arrives with a type other than STRING is skipped, and
                        // explorerId keeps its value, which is null on a fresh instance.
                        if (field.type == TType.STRING) {
                            explorerId = protocol.readString();
                        } else {
                            TProtocolUtil.skip(protocol, field.type);
                        }

                        break;
                    }
                    default:
                        TProtocolUtil.skip(protocol, field.type);
                }
            }

            protocol.readFieldEnd();
        }
        protocol.readStructEnd();
    }

    public void write(TProtocol protocol) throws TException {
        TStruct struct = new TStruct("exchangeDeviceServices_args");

        protocol.writeStructBegin(struct);
        {
            if (deviceServices != null) {
                protocol.writeFieldBegin(deviceServicesField);
                deviceServices.write(protocol);
                protocol.writeFieldEnd();
            }

            if (explorerId != null) {
                protocol.writeFieldBegin(explorerIdField);
                protocol.writeString(explorerId);
                protocol.writeFieldEnd();
            }

        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }

}
