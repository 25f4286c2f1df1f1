/*
 * Transport that carries only a key: reads and writes always throw, open and close do nothing, and
 * isOpen reports true. A static Hashtable, shared by every instance, maps string keys to arbitrary
 * objects through thin lookup, put and remove wrappers.
 */
package app.transport;

import app.io.Transport;
import org.apache.thrift.transport.TTransportException;

import java.util.Hashtable;

/**
 * SIMPLE IN MEMORY TRANSPORT IMPLEMENTATION
 */
public class InMemoryTransport extends Transport {

	/**
	 * Hashtable synchronizes each call and throws NullPointerException for a null key or value.
	 */
	public static final Hashtable store;

	static {
		store = new Hashtable();
	}

	public static Object lookup(String key) {
		return store.get(key);
	}

	public static void removeEntry(String key) {
		store.remove(key);
	}

	public static void putEntry(String key, Object connection) {
		store.put(key, connection);
	}

	public String key;

	public InMemoryTransport(String key) {
		super();
		this.key = key;
	}

	public void close() {
	}

	public boolean isOpen() {
		return true;
	}

	public void open() {
	}

	public int read(byte[] bytes, int offset, int length)
			throws TTransportException {
		throw new TTransportException("Should not be read!!");
	}

	public void write(byte[] bytes, int offset, int length)
			throws TTransportException {
		throw new TTransportException("Should not be written to!!");
	}

	public String getKey() {
		return key;
	}

}
