package app.discovery2;

import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Empty result struct for whisperlinkConsumerInit. When read, every field present is skipped.
 */
public final class WhisperlinkConsumerInitResult implements Serializable {

    public void read(TProtocol iprot) throws TException {
        iprot.t();
        while (true) {
            TField schemeField = iprot.f();
            // Zero ends the field list. Every other field is skipped until then.
            if (schemeField.b == 0) {
                iprot.u();
                return;
            } else {
                TProtocolUtil.skip(iprot, schemeField.b);
                iprot.g();
            }
        }
    }

    public void write(TProtocol oprot) throws r6.f_2 {
        oprot.writeStructBegin(new TStruct("whisperlinkConsumerInit_result"));
        oprot.z();
        oprot.L();
    }
}
