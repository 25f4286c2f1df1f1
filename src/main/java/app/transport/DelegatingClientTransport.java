/*
 * Forwards each transport operation to a wrapped Transport, so subclasses override only what they
 * change. flush, close and isOpen do nothing or report closed when no transport is wrapped, while
 * the remaining calls go straight to it.
 */
package app.transport;

import app.io.Transport;
import org.apache.thrift.transport.TTransportException;

/**
 * Transport wrapper.
 *
 */
public abstract class DelegatingClientTransport extends Transport {

	public Transport wrapped;

	public DelegatingClientTransport(Transport wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public void setTimeout(int timeout) {
		wrapped.setTimeout(timeout);
	}

	@Override
	public void flush() throws TTransportException {
		if (wrapped == null) {
			return;
		}
		
		wrapped.flush();
	}

	@Override
	public int available() {
		return wrapped.available();
	}

	@Override
	public byte[] getBuffer() {
		return wrapped.getBuffer();
	}

	@Override
	public int getBufferPosition() {
		return wrapped.getBufferPosition();
	}

	@Override
	public void close() {
		if (wrapped == null) {
			return;
		}
		
		// Flushes before closing so buffered writes are sent; any flush failure is dropped so the
		// wrapped transport is still closed.
		try {
			wrapped.flush();
		} catch (Exception e) {
		}

		wrapped.close();
	}
	
	@Override
	public boolean isOpen() {
		if (wrapped == null) {
			return false;
		}
		
		return wrapped.isOpen();
	}

	@Override
	public int read(byte[] buf, int off, int len) throws TTransportException {
		try {
			return wrapped.read(buf, off, len);
		} catch (TTransportException tex) {
			// Type 4 is the end-of-file code of TTransportException; it is turned into a -1 return
			// so callers see end of stream instead of an error.
			if (tex.getType() == 4) { // end of stream.
				return -1;
			}else {
				throw tex;
			}
		}
	}

	@Override
	public int readAll(byte[] buf, int off, int len) throws TTransportException {
		try {
			return wrapped.readAll(buf, off, len);
		} catch (TTransportException tex) {
			if (tex.getType() == 4) { // end of stream.
				return -1;
			}else {
				throw tex;
			}
		}
	}

	@Override
	public void write(byte[] buf, int off, int len) throws TTransportException {
		wrapped.write(buf, off, len);
	}

}
