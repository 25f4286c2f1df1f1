package app.discovery2;

import java.io.Serializable;

/**
 * This result has no fields, and every incoming field is skipped.
 */
@SuppressWarnings("all") public final class CancelSearchResult implements Serializable {

  public CancelSearchResult() {
  }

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
    connection.K(new p6.n_2("cancelSearch_result"));
    connection.z();
    connection.L();
  }

}
