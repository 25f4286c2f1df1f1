/*
 * Consumes the reply struct of removeStatusCallback, which declares no return value and no
 * exception. Every field up to the STOP marker is skipped with TProtocolUtil.skip, so the client
 * can then call readMessageEnd.
 */
package app.media.rpc;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class RemoveStatusCallbackResult implements java.io.Serializable {

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0x00) {
                break;
            }
            switch (field.id) {
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

}
