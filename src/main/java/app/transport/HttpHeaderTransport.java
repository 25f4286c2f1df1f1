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

/**
 * A protocol that reads and writes HTTP header text as strings.
 * Other data types are not supported.
 */
public abstract class HttpHeaderTransport extends p6.i_2 {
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
    public void A(short i) throws TProtocolException {
        // Code 5 is passed for every unsupported write and read in this class.
        throw new TProtocolException(5, "Cannot write i16 to headers");
    }
    public void E() { }

    public void B(int i) throws TProtocolException {
        throw new TProtocolException(5, "Cannot write i32 to headers");
    }
    public void G() { }

    public void C(long i) throws TProtocolException {
        throw new TProtocolException(5, "Cannot write i64 to headers");
    }
    public void I() { }

    public void v(boolean b) throws TProtocolException {
        throw new TProtocolException(5, "Cannot write boolean to headers");
    }
    public void L() { }

    public void z() { }
    public void g() { };

    /**
     * Strings can be written.
     * @param s The string
     */
    public void J(String s) throws TException {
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
    public void r() {}

    public void D(TList tMap) {}
    public void u() { }

    public void H(TMessage tSet) {}
    public void n() {}

    public void F(TMap tSet) {}
    public void p() {}

    public void K(TStruct tMessage) {}
    public void y() {}

    public void x(TField tField) {}
    public void l() {}

    /**
     * Doubles are routed through C, which always throws, so writing a double fails with the i64
     * message.
     */
    public void w(double d) throws TProtocolException {
        C(Double.doubleToLongBits(d));
    }

    /*******************************************************************
     * Reading data: Not supported
     ******************************************************************/
    public byte d() throws TProtocolException { throw new TProtocolException(5,
        "Cannot read byte from headers");
    }

    public short h() throws TProtocolException { throw new TProtocolException(5,
        "Cannot read i16 from headers");
    }

    public int i() throws TProtocolException { throw new TProtocolException(5,
        "Cannot read i32 from headers");
    }

    public long j() throws TProtocolException { throw new TProtocolException(5,
        "Cannot read i64 from headers");
    }

    /**
     * Delegates to j, which always throws, so reading a double fails with the i64 message.
     */
    public double e() throws TProtocolException {
        long i64val = j(); // read the long version of the double
        return Double.longBitsToDouble(i64val); // convert from long to double
    }

    public boolean c() throws TProtocolException { throw new TProtocolException(5,
        "Cannot read boolean from headers");
    }

    public byte[] b() throws TProtocolException { throw new TProtocolException(5,
        "Cannot read binary data from headers");
    }

    /**
     * Strings can be read.
     *
     * @return The string read.
     */
    public String s() throws TException {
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
        throw new TProtocolException(1, "Header data too long.");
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
    public TSet q() {
        return null;
    }
    public TList k() {
        return null;
    }
    public TMessage o() {
        return null;
    }
    public TMap m() {
        return null;
    }
    public TStruct t() {
        return new TStruct();
    }
    public TField f() {
        return null;
    }

    public String readLine() throws TException {
        return s();
    }

    public void writeLine(String line) throws TException {
        J(line);
    }
}
