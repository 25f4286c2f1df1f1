package app.transport;

/**
 * Interface defining common functionality for all types of ServerChannels.
 *
 */
public interface ChannelFactory extends Comparable {

	/**
	 * Get the unique string identifier associated with this channel.
	 * @return The id associated with this channel.
	 */
	String getId();

	/**
	 * Get the filter associated with this channel factory.
	 */
	TransportProperties getFilter();

	/**
	 * @return true if this channel is available for use.
	 */
	boolean isAvailable();

	/**
	 * Initialize the channel factory.
	 */
	void start();

	/**
	 * Clean up the channel factory.
	 */
	void stop();
}
