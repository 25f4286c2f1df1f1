package app.transport;

import app.io.ServerTransport;

/**
 * Server side Transport wrapper.
 */
public abstract class DelegatingServerTransport extends ServerTransport {

	/**
	 * The accepted transports come from this delegate; subclasses such as LazyOpenTransport call
	 * accept on it.
	 */
	public ServerTransport wrapped;

	public DelegatingServerTransport(ServerTransport wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public void open() {
		wrapped.open();

	}

	@Override
	public void close() {
		wrapped.close();
	}

	@Override
	public void flush() {
		wrapped.flush();
	}

	public ServerTransport getDelegate() {
		return wrapped;
	}
}
