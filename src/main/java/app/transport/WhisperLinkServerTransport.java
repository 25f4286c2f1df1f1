/*
 * Wraps another server transport so each connection it accepts becomes a WhisperLinkTransport on
 * the configured channel and is opened before being returned. The constructors record the channel,
 * the reliability and the data-channel flag; the device-info argument is not stored. If opening
 * fails, the new transport is closed and the error is rethrown with the same type. Other
 * exceptions close the wrapped server transport and surface as TTransportException.
 */
package app.transport;

import app.discovery2.GetFullDeviceInfoResult;
import org.apache.thrift.transport.TServerTransport;
import app.io.Transport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import app.http.HttpException;
import app.util.Log;

/**
 * Server transport that opens each accepted connection as a WhisperLink
 * transport on the configured channel.
 */
public class WhisperLinkServerTransport extends DelegatingServerTransport {
    public String channel;
    public boolean reliable;
    public boolean dataChannel;

    public WhisperLinkServerTransport(TServerTransport wrapped, String channel) {
        // Defaults to an unreliable, non-data channel.
        this(wrapped, null, channel, false);
    }

    public WhisperLinkServerTransport(TServerTransport wrapped, String channel, boolean dataChannel, boolean reliable) {
        this(wrapped, null, channel, reliable);
        // Set after delegating, because the four-argument constructor has no data-channel
        // parameter.
        this.dataChannel = dataChannel;
    }

    public WhisperLinkServerTransport(TServerTransport wrapped, GetFullDeviceInfoResult info, String channel, boolean reliable) {
        super(wrapped);
        this.channel = channel;
        this.reliable = reliable;
    }

    public TTransport acceptImpl() throws HttpException, TTransportException {
        Log.debug("TWhisperLinkServerTransport", "WL Transport AcceptImpl chan="+channel);
        try {
            // The accepted connection must be an app.io.Transport. Otherwise the cast fails and
            // falls to the generic handler, which closes the wrapped transport.
            WhisperLinkTransport transport = new WhisperLinkTransport((Transport) wrapped.accept(), null, channel, reliable);

            try {
                // Opening happens here so callers receive a transport that is already opened, with
                // the data-channel flag passed through.
                transport.openInternal(dataChannel);
                return transport;
            } catch (HttpException e) {
                Log.errorWithError("TWhisperLinkServerTransport", "Fail to open TWhisperLinkTransport during TWhisperLinkServerTransport accept", e);
                transport.close();
                // Wrapped in a new HttpException that keeps the original status code.
                throw new HttpException(e.getCode(), e);
            } catch (TTransportException e) {
                Log.errorWithError("TWhisperLinkServerTransport", "Fail to open TWhisperLinkTransport during TWhisperLinkServerTransport accept", e);
                transport.close();
                throw new TTransportException(e);
            }
        } catch (HttpException e) {
            // Rethrown unchanged so the generic handler below does not close the wrapped transport
            // for these.
            throw e;
        } catch (TTransportException e) {
            throw e;
        } catch (Exception e) {
            Log.debugWithError("TWhisperLinkServerTransport", "Problem accepting connection", e);
            try {
                // Errors from closing are ignored so that the original cause is the one that
                // propagates.
                wrapped.close();
            } catch (Exception ignored) {
            }
            throw new TTransportException(e);
        }
    }
}
