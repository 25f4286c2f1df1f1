package app.transport;

import org.apache.thrift.TException;

@SuppressWarnings("serial")
public class BridgeException extends TException {

	/**
	 * Wraps any cause as a TException so bridge failures can be caught with other core errors.
	 */
	public BridgeException(Throwable cause) {
		super(cause);
	}
}
