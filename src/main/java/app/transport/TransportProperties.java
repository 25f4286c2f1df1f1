/*
 * Transport capabilities are kept in a map keyed by PropertyKey: a priority and two boolean
 * channel flags. Priority drives ordering, and an unset or non-Integer value falls back to
 * DEFAULT_PRIORITY. matches checks this map against a Requirements map built by the nested
 * builder.
 */
package app.transport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TransportProperties implements Comparable {
	/**
	 * This field is not final, so changing it shifts the priority of every instance that has no
	 * Integer priority stored.
	 */
	public static int DEFAULT_PRIORITY = 10;

	public Map values;

	public TransportProperties() {
		super();
		this.values = new HashMap();
	}

	public int comparePriority(TransportProperties evaluate) {
		// Subtracts the two priorities, e.g. 1 against the default 10 gives -9, so lower values
		// sort first.
		return getPriority() - evaluate.getPriority();
	}

	public int getPriority() {
		if (values.containsKey(PropertyKey.PRIORITY)) {
			Object val = values.get(PropertyKey.PRIORITY);
			if (val instanceof Integer) {
				return ((Integer) val).intValue();
			}
		}
		return DEFAULT_PRIORITY;
	}

	public int compareTo(Object o) {
		return comparePriority((TransportProperties)o);
	}


	@SuppressWarnings("rawtypes")
    public boolean matches(Requirements requirements) {
		// A null or empty requirement set matches nothing rather than everything.
		if (requirements.values == null
				|| requirements.values.size() == 0) {
			return false;
		}
		for (Iterator it = requirements.values.entrySet().iterator(); it
				.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Object value = values.get(entry.getKey());
			// A required key that is absent here fails the whole match.
			if (value == null) {
				return false;
			}

			// Every requirement key is cast to PropertyKey, so a key of any other type throws
			// ClassCastException.
			switch ((PropertyKey) entry.getKey()) {
			case DATA_CHANNEL:
			case DATA_CHANNEL_RELIABILITY:
				if (!(value instanceof Boolean)) {
					return false;
				}
				// Boolean flags must equal the requirement exactly. The required value is cast to
				// Boolean, so a value of any other type throws.
				if (((Boolean) value).booleanValue() != ((Boolean) entry
						.getValue()).booleanValue()) {
					return false;
				}
				break;
			case PRIORITY:
				if (!(value instanceof Integer)) {
					return false;
				}
				// Priority is a minimum: a stored 5 meets a required 3 but fails a required 7.
				if (((Integer) value).intValue() < ((Integer) entry.getValue())
						.intValue()) {
					return false;
				}
				break;
			}
		}
		return true;
	}

	public TransportProperties withDataChannelReliability(boolean reliability) {
		values.put(PropertyKey.DATA_CHANNEL_RELIABILITY, reliability);
		return this;
	}

	public TransportProperties withDataChannel(boolean reliability) {
		values.put(PropertyKey.DATA_CHANNEL, reliability);
		return this;
	}

	public void setPriority(int priority) {
		values.put(PropertyKey.PRIORITY, new Integer(priority));
	}

	static public class Requirements {
		@SuppressWarnings("rawtypes")
        public Map values;

		@SuppressWarnings("rawtypes")
        public Requirements(Map values) {
			super();
			this.values = values;
		}

		/**
		 * The builder only sets the two boolean flags. A PRIORITY requirement needs a map passed
		 * directly to the Requirements constructor.
		 */
		static public class RequirementsBuilder {
			@SuppressWarnings("rawtypes")
	        public Map values;

			public RequirementsBuilder() {
				super();
				this.values = new HashMap();
			}

			public Requirements build() {
				return new Requirements(values);
			}

			public RequirementsBuilder withDataChannel(boolean reliability) {
				values.put(PropertyKey.DATA_CHANNEL, reliability);
				return this;
			}

			public RequirementsBuilder withDataChannelReliability(
					boolean reliability) {
				values.put(PropertyKey.DATA_CHANNEL_RELIABILITY, reliability);
				return this;
			}

		}

	}

	public enum PropertyKey {
		PRIORITY("priority"), DATA_CHANNEL("dataChannel"), DATA_CHANNEL_RELIABILITY(
				"dataChannelReliability");

		public final String label;

		PropertyKey(String label) {
			this.label = label;
		}

		public String toString() {
			return label;
		}
	}
}
