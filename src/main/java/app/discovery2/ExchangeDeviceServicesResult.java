/*
 * Carries the return value of exchangeDeviceServices as field 0 of the reply struct, the slot
 * named success, and stores it in deviceServices. write includes it only when it is non-null, and
 * read fills it only from a STRUCT-typed field 0. A null result on the sending side therefore
 * arrives as null.
 */
package app.discovery2;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class ExchangeDeviceServicesResult implements Serializable {
    /**
     * Id 0 is the return-value slot, while the args structs in this package number their fields
     * from 1.
     */
    public static final TField successField = new TField("success", TType.STRUCT, (short)0);

    public DeviceServices deviceServices;

    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();

        while (true) {
            TField field = protocol.readFieldBegin();

            if (field.type == TType.STOP) {
                break;
            } else {
                switch (field.id) {
                    case 0:
                    {
                        if (field.type == TType.STRUCT) {
                            deviceServices = new DeviceServices();
                            deviceServices.read(protocol);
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
        TStruct struct = new TStruct("exchangeDeviceServices_result");

        protocol.writeStructBegin(struct);
        {
            // With no value, nothing but the stop marker is written; the client then sees a null
            // deviceServices and raises MISSING_RESULT.
            if (deviceServices != null) {
                protocol.writeFieldBegin(successField);
                deviceServices.write(protocol);
                protocol.writeFieldEnd();
            }

        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }

}
