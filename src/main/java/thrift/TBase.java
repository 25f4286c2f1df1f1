package thrift;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;

/**
 * A Thrift struct that reads and writes itself.
 */
public interface TBase {

    /**
     * Fills this struct from the protocol.
     */
    void read(TProtocol iprot) throws TException;

    /**
     * Writes this struct to the protocol.
     */
    void write(TProtocol oprot) throws TException;
}
