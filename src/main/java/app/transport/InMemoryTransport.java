package app.transport;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import java.util.Hashtable;

/**
 * SIMPLE IN MEMORY TRANSPORT IMPLEMENTATION
 */
public class InMemoryTransport extends TTransport {

	/**
	 * Process-wide table shared by all instances; entries stay until removeEntry is called.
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

	public void a() {
	}

	public boolean i() {
		return true;
	}

	public void j() {
	}

	/**
	 * Reads and writes always throw; the instance only carries a key.
	 */
	public int k(byte[] bytes, int offset, int length)
			throws TTransportException {
		throw new TTransportException("Should not be read!!");
	}

	public void n(byte[] bytes, int offset, int length)
			throws TTransportException {
		throw new TTransportException("Should not be written to!!");
	}

	public String getKey() {
		return key;
	}

}
