package app.transport;

import org.apache.thrift.transport.TServerTransport;

/**
 * Server side Transport wrapper.
 */
public abstract class DelegatingServerTransport extends TServerTransport {

	/**
	 * The accepted transports come from this delegate; subclasses such as LazyOpenTransport call
	 * accept on it.
	 */
	public TServerTransport wrapped;

	public DelegatingServerTransport(TServerTransport wrapped) {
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

	public TServerTransport getDelegate() {
		return wrapped;
	}
}
