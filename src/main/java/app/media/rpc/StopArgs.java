/*
 * Writes the empty argument struct for stop: only the struct name and the field-stop marker,
 * because stop takes no parameters.
 */
package app.media.rpc;

import org.apache.thrift.TException;

import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

public final class StopArgs implements java.io.Serializable {

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("stop_args"));
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }


}
