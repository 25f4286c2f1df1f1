/*
 * Holds a Route plus a size limit and a count limit in final fields. The values are filled in
 * through the nested builder.
 */
package app.transport;

import app.discovery2.Route;

public class TransportOptions {

	public final Route settings;
	public final int maxSize;
	public final int maxCount;

	public TransportOptions(OptionsBuilder builder) {
		super();
		this.settings = builder.settings;
		this.maxSize = builder.maxSize;
		this.maxCount = builder.maxCount;
	}

	public Route getSettings() {
		return settings;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public int getMaxCount() {
		return maxCount;
	}

	/**
	 * Fields left unset stay null or 0. Each build copies the builder's current values, so later
	 * setter calls don't change options already built.
	 */
	static public class OptionsBuilder {
		public Route settings;
		public int maxSize;
		public int maxCount;

		public OptionsBuilder() {
			super();
		}

		public TransportOptions build() {
			return new TransportOptions(this);
		}

		public OptionsBuilder withSettings(Route settings) {
			this.settings = settings;
			return this;
		}

		public OptionsBuilder withMaxSize(int size) {
			this.maxSize = size;
			return this;
		}

		public OptionsBuilder withMaxCount(int count) {
			this.maxCount = count;
			return this;
		}

	}

}
