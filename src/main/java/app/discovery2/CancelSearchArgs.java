package app.discovery2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * explorerIds must hold Strings only, because write casts each element to String.
 */
@SuppressWarnings("all") public final class CancelSearchArgs implements Serializable {
  public static final p6.d_2 EXPLORER_IDS_FIELD = new p6.d_2("explorerIds", (byte) 15, (short)1);

  public List explorerIds;

  public CancelSearchArgs() {
  }

  public CancelSearchArgs(
      List explorerIds) {
    this();
    this.explorerIds = explorerIds;
  }

  public void read(p6.i_2 connection) throws o6.h_2 {
    connection.t();
    while (true)
    {
      p6.d_2 field = connection.f();
      if (field.b == 0) { // stop
        break;
      }
      switch (field.c)
      {
      case 1: // EXPLORER_IDS
        if (field.b == 15) {
          {
            p6.f_2 list = connection.k();
            // The size from the list header is used as the capacity, and exactly that many strings
            // are read. A list of 0 gives an empty, non-null list.
            this.explorerIds = new ArrayList(list.b);
            String element;
            for (int i = 0; i < list.b; ++i)
            {
              element = connection.s();
              this.explorerIds.add(element);
            }
            connection.l();
          }
        } else {
          p6.l_2.a(connection, field.b);
        }
        break;
      default:
        p6.l_2.a(connection, field.b);
      }
      connection.g();
    }
    connection.u();
  }

  public void write(p6.i_2 connection) throws o6.h_2 {
    connection.K(new p6.n_2("cancelSearch_args"));
    // A null list is left out of the output, whereas an empty list is written with a size of 0.
    if (this.explorerIds != null) {
      connection.x(EXPLORER_IDS_FIELD);
      {
        connection.D(new p6.f_2((byte) 11, this.explorerIds.size()));
        for (String explorerId : (List<String>) this.explorerIds)
        {
          connection.J(explorerId);
        }
        connection.E();
      }
      connection.y();
    }
    connection.z();
    connection.L();
  }

}
