package app.discovery2;

import java.io.Serializable;

/**
 * Arguments for addRegistrarListener: one nested listener struct with field id 1.
 */
public final class AddRegistrarListenerArgs implements Serializable {
  public DeviceCallback listener;

  public AddRegistrarListenerArgs() {
  }

  public AddRegistrarListenerArgs(
          DeviceCallback listener) {

    this.listener = listener;
  }

  public void read(p6.i_2 in) throws o6.h_2 {
    in.t();

    while (true) {
      p6.d_2 f = in.f();

      if (f.b == 0) {
        break;
      }

      switch (f.c) {
        case 1: {
          // Only a struct-typed field 1 is decoded. Any other type is skipped, which leaves
          // listener null.
          if (f.b == 12) {
            this.listener = new DeviceCallback();
            this.listener.read(in);
          } else {
            p6.l_2.a(in, f.b);
          }
          break;
        }

        default: {
          p6.l_2.a(in, f.b);
          break;
        }
      }

      in.g();
    }

    in.u();
  }

  public final static p6.d_2 LISTENER_FIELD =
          new p6.d_2("listener", (byte) 12, (short) 1);

  public void write(p6.i_2 out) throws o6.h_2 {
    out.K(new p6.n_2("addRegistrarListener_args"));

    // A null listener is left out, so the receiving side decodes the field as null.
    if (this.listener != null) {
      out.x(LISTENER_FIELD);
      this.listener.write(out);
      out.y();
    }

    out.z();
    out.L();
  }
}
