package app.transport;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * A protocol that reads and writes HTTP header text as strings.
 * Other data types are not supported.
 */
public abstract class HttpHeaderTransport extends TProtocol {
    // HTTP start line/header line buffer
    public static final int bufferSize = 8;
    /**
     * Shared one-byte and eight-byte read buffer for every read on this instance, so concurrent
     * reads on one instance would overwrite each other.
     */
    public final byte buffer[] = new byte[bufferSize];

    public HttpHeaderTransport(TTransport transport) {
        super(transport);
    }

    /*******************************************************************
     * Writing data: Not supported. Only strings can be written!
     ******************************************************************/
    public void writeI16(short i) throws TProtocolException {
        // NOT_IMPLEMENTED is passed for every unsupported write and read in this class.
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED, "Cannot write i16 to headers");
    }
    public void writeListEnd() { }

    public void writeI32(int i) throws TProtocolException {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED, "Cannot write i32 to headers");
    }
    public void writeMapEnd() { }

    public void writeI64(long i) throws TProtocolException {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED, "Cannot write i64 to headers");
    }
    public void writeMessageEnd() { }

    public void writeBool(boolean b) throws TProtocolException {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED, "Cannot write boolean to headers");
    }
    public void writeStructEnd() { }

    public void writeByte(byte b) throws TProtocolException {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED, "Cannot write a byte here");
    }
    public void writeBinary(ByteBuffer buffer) throws TProtocolException {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED, "Cannot write binary here");
    }
    public void writeSetBegin(TSet set) throws TProtocolException {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED, "Cannot write a set here");
    }
    public void writeSetEnd() throws TProtocolException {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED, "Cannot write a set here");
    }

    public void writeFieldStop() { }
    public void readFieldEnd() { };

    /**
     * Strings can be written.
     * @param s The string
     */
    public void writeString(String s) throws TException {
        try {
            // The limit counts chars before encoding, so the UTF-8 bytes written can exceed 8192
            // when the string has non-ASCII characters.
            if( s.length() > 8192 ) {
                throw new TException("String write contains "+
                    "more than max chars. Size:"+s.length()+". Max:"+8192);
            }
            byte[] b = (s).getBytes("UTF-8");
            trans_.write(b, 0, b.length);
        } catch(java.io.UnsupportedEncodingException uee) {
            throw new TException("JVM does not support UTF-8");
        }
    }
    public void readSetEnd() {}

    public void writeListBegin(TList list) {}
    public void readStructEnd() { }

    public void writeMessageBegin(TMessage message) {}
    public void readMapEnd() {}

    public void writeMapBegin(TMap map) {}
    public void readMessageEnd() {}

    public void writeStructBegin(TStruct struct) {}
    public void writeFieldEnd() {}

    public void writeFieldBegin(TField field) {}
    public void readListEnd() {}

    /**
     * Doubles are routed through writeI64, which always throws, so writing a double fails with the i64
     * message.
     */
    public void writeDouble(double d) throws TProtocolException {
        writeI64(Double.doubleToLongBits(d));
    }

    /*******************************************************************
     * Reading data: Not supported
     ******************************************************************/
    public byte readByte() throws TProtocolException { throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED,
        "Cannot read byte from headers");
    }

    public short readI16() throws TProtocolException { throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED,
        "Cannot read i16 from headers");
    }

    public int readI32() throws TProtocolException { throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED,
        "Cannot read i32 from headers");
    }

    public long readI64() throws TProtocolException { throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED,
        "Cannot read i64 from headers");
    }

    /**
     * Delegates to readI64, which always throws, so reading a double fails with the i64 message.
     */
    public double readDouble() throws TProtocolException {
        long i64val = readI64(); // read the long version of the double
        return Double.longBitsToDouble(i64val); // convert from long to double
    }

    public boolean readBool() throws TProtocolException { throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED,
        "Cannot read boolean from headers");
    }

    public ByteBuffer readBinary() throws TProtocolException { throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED,
        "Cannot read binary data from headers");
    }

    /**
     * Strings can be read.
     *
     * @return The string read.
     */
    public String readString() throws TException {
        try {
            final ByteArrayOutputStream baos =
                new ByteArrayOutputStream(200);
            // The start-line reader returns the terminator state already reached, so the header
            // scan can continue mid-match.
            int state = readStartLine(baos);
            readHeaderBlock(baos, state);
            return baos.toString("UTF-8");
        } catch(java.io.UnsupportedEncodingException uee) {
            throw new TException("JVM does not support UTF-8");
        }
    }

    /**
     * Appends bytes until the blank line ending the header, using the state as the count of
     * matched bytes of \r\n\r\n (0 to 3). Gives up after 8192 bytes read here, not counting the
     * start line.
     */
    public final void readHeaderBlock(final ByteArrayOutputStream baos,
        int state) throws TException
    {
        // Read the stream byte-by-byte. (\r\n\r\n is end of header)
        for( int bufferLen = 0; bufferLen < 8192; bufferLen++) {
            // Read one byte and append it to the buffer.
            trans_.readAll(buffer, 0, 1);
            baos.write(buffer, 0, 1);
            // State machine for finding "\r\n\r\n"
            switch(state) {
            case 0:
                // "\r"
                state = (buffer[0] == (byte)'\r') ? 1 : 0;
                break;
            case 1:
                // "\r\n"
                state = (buffer[0] == (byte)'\n') ? 2 : 0;
                break;
            case 2:
                // "\r\n\r"
                state = (buffer[0] == (byte)'\r') ? 3 : 0;
                break;
            case 3:
                // A lone \r after \r\n\r restarts at 0 rather than 1, so "\r\n\r\r\n\r\n" is not
                // taken as an end here.
                if( buffer[0] == (byte)'\n' ) {
                    // Done.
                    return;
                }
                state = 0;
                break;
            default:
                throw new TException("Unknown state reading "
                    +"header");
            }
        }

        // No end of header found within the limit.
        throw new TProtocolException(TProtocolException.INVALID_DATA, "Header data too long.");
    }

    /**
     * Read the start line ("HTTP/1.x 404\r\n").
     * @param baos To write the line into.
     * @return The header state after the start line.
     */
    abstract public int readStartLine(final ByteArrayOutputStream baos) throws
        TProtocolException, TTransportException;

    /**
     * Structure reads return null or an empty message, since a header has no maps, lists, sets or
     * fields.
     */
    public TSet readSetBegin() {
        return null;
    }
    public TList readListBegin() {
        return null;
    }
    public TMessage readMessageBegin() {
        return null;
    }
    public TMap readMapBegin() {
        return null;
    }
    public TStruct readStructBegin() {
        return new TStruct();
    }
    public TField readFieldBegin() {
        return null;
    }
}
