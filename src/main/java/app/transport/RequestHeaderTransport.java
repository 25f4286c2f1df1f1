package app.transport;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import app.http.HttpException;

import java.io.ByteArrayOutputStream;

/**
 * Reads the start of an HTTP request header.
 */
public class RequestHeaderTransport extends HttpHeaderTransport
{
    public RequestHeaderTransport(TTransport transport)
    {
        super(transport);
    }

    /**
     * Read the first line of an HTTP request ("POST /nanorpc/ HTTP/1.1\r\n")
     * up to the HTTP version. May throw if the request method or URI
     * is malformed.
     *
     * @param baos To write the line into.
     * @return The header state after the start line.
     */
    public int readStartLine(final ByteArrayOutputStream baos)
        throws TaggedTransport, TTransportException
    {
        // Read the first line: "POST /... HTTP/1.1\r\n"
        // or "GET /... HTTP/1.1"\r\n"
        trans_.readAll(buffer, 0, 1);
        // Only the first letter is checked, so any method starting with P or G passes this test.
        if( buffer[0] != (byte)'P' && buffer[0] != (byte)'G') {
            throw new TaggedTransport(buffer[0], 1,
                "HTTP request must start with POST or GET");
        }
        baos.write(buffer, 0, 1);

        // Read through the second space
        int numSpaces = 0;
        // Counts spaces, so the method and URI are consumed with the space after the URI, at most
        // 265 bytes past the first letter before a 414 error.
        for(int numChars = 0; numSpaces != 2; numChars++) {
            trans_.readAll(buffer, 0, 1);
            if( buffer[0] == (byte)' ') {
                numSpaces++;
            }
            baos.write(buffer, 0, 1);

            if( numChars >= 264) {
                throw new HttpException(
                    414,
                    "URI too long when reading HTTP header");
            }
        }

        // Read the next 8 bytes of the HTTP version
        trans_.readAll(buffer, 0, bufferSize);
        baos.write(buffer, 0, bufferSize);
        return 0;
    }
}
