package app.transport;

public class RejectingServerTransport extends r6.c_2 {
	public void c() {
	}

	/**
	 * Every accept fails, so servers built on this factory never get a connection.
	 */
	public r6.e_2 b() throws r6.f_2 {
		throw new r6.f_2(
				"Can't accept connections with this transport.");
	}

	public void e() {
	}
}
