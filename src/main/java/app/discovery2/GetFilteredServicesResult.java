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

/**
 * Result struct for getFilteredServices. A list of LocalService is the success value under field
 * id 0.
 */
public final class GetFilteredServicesResult implements Serializable {
    public static final TField successField = new TField("success", (byte)15, (short)0);

    public List success;

    public final void read(TProtocol iprot) throws TException {
        iprot.t();

        while(true) {
            TField __field = iprot.f();
            // a field of type 0 marks the end of the struct
            if (__field.b == 0) {
                iprot.u();
                return;
            }

            switch (__field.c) {
                case 0:
                    if (__field.b == 15) {
                        TList list = iprot.k();
                        // The list is sized from the header count. For example, a count of 0
                        // yields an empty list rather than null.
                        this.success = new ArrayList(list.b);

                        for(int i = 0; i < list.b; ++i) {
                            // Each element is read as a LocalService struct without checking the
                            // header element type.
                            LocalService service = new LocalService();
                            service.read(iprot);
                            this.success.add(service);
                        }

                        iprot.l();
                    } else {
                        TProtocolUtil.skip(iprot, __field.b);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, __field.b);
            }

            iprot.g();
        }
    }

    public final void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("getFilteredServices_result"));
        // A null list writes no field, while an empty list writes a header of size 0.
        if (this.success != null) {
            oprot.writeFieldBegin(successField);
            // Element type 12 is struct. Every element must be a LocalService, or the cast in the
            // loop throws.
            oprot.writeListBegin(new TList((byte)12, this.success.size()));
            Iterator iterator = this.success.iterator();

            while(iterator.hasNext()) {
                LocalService service = (LocalService)iterator.next();
                service.write(oprot);
            }

            oprot.E();
            oprot.y();
        }

        oprot.z();
        oprot.L();
    }
}
