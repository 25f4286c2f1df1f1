/*
 * Deserializes a Thrift struct in place from a byte array: the bytes are wrapped in an in-memory
 * transport, and the factory's protocol drives the struct's read.
 */
package serialization;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TMemoryInputTransport;

import thrift.TBase;

/**
 * Reads a Thrift struct from bytes with the given protocol.
 */
public class Decoder {
    public final TProtocolFactory protocolFactory;

    public Decoder(TProtocolFactory protocolFactory) {
        this.protocolFactory = protocolFactory;
    }

    public void decode(TBase struct, byte[] bytes) throws TException {
        struct.read(protocolFactory.getProtocol(new TMemoryInputTransport(bytes)));
    }
}
