/*
 * Carries a list of DeviceServices as the return value, field 0, of a getAllServices reply. write
 * emits a list header with the element type and count, then each element's own struct. read
 * mirrors this by reading the header and then exactly that many structs. A null list is left out
 * of the encoding and comes back as null; an empty list is sent and comes back as an empty list.
 */
package app.discovery2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class GetAllServicesResult implements Serializable {
    public static final TField successField = new TField("success", TType.LIST, (short)0);

    /**
     * This is a raw List; write casts each element to DeviceServices, so an element of any other
     * type fails with ClassCastException.
     */
    public List services;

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
                        if (field.type == TType.LIST) {
                            TList listHeader = protocol.readListBegin();
                            // The header count sizes the ArrayList up front; for example, a size
                            // of 3 leads to three DeviceServices reads before readListEnd.
                            services = new ArrayList<DeviceServices>(listHeader.size);

                            for (int i = 0; i < listHeader.size; i += 1) {
                                DeviceServices services$Element;
                                services$Element = new DeviceServices();
                                services$Element.read(protocol);
                                services.add(services$Element);
                            }

                            protocol.readListEnd();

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
        TStruct struct = new TStruct("getAllServices_result");

        protocol.writeStructBegin(struct);
        {
            if (services != null) {
                protocol.writeFieldBegin(successField);
                {
                    // The header records STRUCT and services.size(), which tells the reader how
                    // many elements follow.
                    protocol.writeListBegin(new TList(TType.STRUCT, services.size()));

                    for (Iterator services$Iter = services.iterator(); services$Iter.hasNext();) {
                        DeviceServices services$Element = (DeviceServices) services$Iter.next();
                        services$Element.write(protocol);
                    }

                    protocol.writeListEnd();
                }
                protocol.writeFieldEnd();
            }

        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }

}
