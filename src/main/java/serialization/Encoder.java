/*
 * Serializes a Thrift struct through the factory's protocol into a growable memory buffer, then
 * copies out only the written bytes.
 */
package serialization;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TMemoryBuffer;

import thrift.TBase;

/**
 * Writes a Thrift struct to bytes with the given protocol.
 */
public class Encoder {
    public final TProtocolFactory protocolFactory;

    public Encoder(TProtocolFactory protocolFactory) {
        this.protocolFactory = protocolFactory;
    }

    public byte[] encode(TBase struct) throws TException {
        TMemoryBuffer buffer = new TMemoryBuffer(256);
        struct.write(protocolFactory.getProtocol(buffer));
        // getArray gives the whole backing array, which can be longer than the data, so only
        // length() bytes are copied.
        byte[] bytes = new byte[buffer.length()];
        System.arraycopy(buffer.getArray(), 0, bytes, 0, bytes.length);
        return bytes;
    }
}
