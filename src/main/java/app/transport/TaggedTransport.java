package app.transport;

import org.apache.thrift.protocol.TProtocolException;

/**
 * TProtocolException carrying an additional tag byte.
 *
 */
public class TaggedTransport extends TProtocolException {

	/**
	 * Extra byte carried along with the packet; it is not passed to the parent constructor.
	 */
	public byte tag;

	/**
	 * Constructor for TaggedTransport
	 * @param tag byte
	 * @param bufferSize passed to the parent
	 * @param versionString passed to the parent
	 */
	public TaggedTransport(byte tag, int bufferSize, String versionString) {
		// The buffer size and version string are passed to the parent unchanged; the tag is kept
		// only in this class.
		super(bufferSize, versionString);
		this.tag = tag;
	}

}
