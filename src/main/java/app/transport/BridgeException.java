package app.transport;

import app.core.CoreException;

@SuppressWarnings("serial")
public class BridgeException extends CoreException {

	/**
	 * Wraps any cause as a CoreException so bridge failures can be caught with other core errors.
	 */
	public BridgeException(Throwable cause) {
		super(cause);
	}
}
