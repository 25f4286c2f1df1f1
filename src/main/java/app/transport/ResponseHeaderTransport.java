package app.transport;

import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import java.io.ByteArrayOutputStream;

/**
 * Reads the start of an HTTP response header.
 */
public class ResponseHeaderTransport extends HttpHeaderTransport
{
    public ResponseHeaderTransport(TTransport transport)
    {
        super(transport);
    }

    /**
     * Read the first line of an HTTP response ("HTTP/1.1 404\r\n"), or any
     * other bytes up until the end of the line.
     *
     * @param baos To write the line into.
     * @return The header state after the start line.
     */
    public int readStartLine(final ByteArrayOutputStream baos)
        throws TProtocolException, TTransportException
    {
        // Read the first line: "HTTP/.\r\n"
        trans_.readAll(buffer, 0, 1);
        // Only the leading 'H' is checked; the rest is not validated.
        if( buffer[0] != (byte)'H') {
            throw new TaggedTransport(buffer[0],
                1,
                "Response header must start with HTTP");
        }
        baos.write(buffer, 0, 1);

        // Read the next 8 bytes of the status line
        trans_.readAll(buffer, 0, bufferSize);
        baos.write(buffer, 0, bufferSize);

        // Read to the end of the first line.
        int state = 0;
        int bufferLen = 0;
        // The pre-increment makes at most 8191 bytes scanned after the first 9.
        while(++bufferLen < 8192)
        {
            // Read one byte and append it to the buffer.
            trans_.readAll(buffer, 0, 1);
            baos.write(buffer, 0, 1);

            switch (state) {
            case 0:
                if (buffer[0] == (byte) '\r') {
                    state = 1;
                }
                break;
            case 1:
                if (buffer[0] == (byte) '\n') {
                    // Done reading the first line of the response.
                    return 2;
                }
                state = 0;
                break;
            default:
                throw new TProtocolException(TProtocolException.INVALID_DATA,
                    "Unknown state reading header.");
            }
        }
        throw new TProtocolException(TProtocolException.INVALID_DATA, "Response header text too long");
    }
}
