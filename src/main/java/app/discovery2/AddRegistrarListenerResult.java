package app.discovery2;

import java.io.Serializable;

/**
 * This result has no fields, so it carries only the fact that the call completed.
 */
@SuppressWarnings("all") public final class AddRegistrarListenerResult implements Serializable {

  public AddRegistrarListenerResult() {
  }

  /**
   * Every incoming field is skipped until the stop marker.
   */
  public void read(p6.i_2 connection) throws o6.h_2 {
    connection.t();
    while (true)
    {
      p6.d_2 field = connection.f();
      if (field.b == 0) { // stop
        break;
      }
      p6.l_2.a(connection, field.b);
      connection.g();
    }
    connection.u();
  }

  public void write(p6.i_2 connection) throws r6.f_2 {
    connection.K(new p6.n_2("addRegistrarListener_result"));
    connection.z();
    connection.L();
  }

}
