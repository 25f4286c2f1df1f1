package app.transport;

import java.util.Hashtable;

/**
 * SIMPLE IN MEMORY TRANSPORT IMPLEMENTATION
 */
public class InMemoryTransport extends r6.e_2 {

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
			throws r6.f_2 {
		throw new r6.f_2("Should not be read!!");
	}

	public void n(byte[] bytes, int offset, int length)
			throws r6.f_2 {
		throw new r6.f_2("Should not be written to!!");
	}

	public String getKey() {
		return key;
	}

}
