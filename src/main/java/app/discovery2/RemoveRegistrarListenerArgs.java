package app.discovery2;

import java.io.Serializable;

/**
 * Argument struct for removeRegistrarListener, holding a single DeviceCallback under field 1.
 */
public final class RemoveRegistrarListenerArgs implements Serializable {
  public static final p6.d_2 listenerField = new p6.d_2("listener", (byte)12, (short)1);

  public DeviceCallback listener;
  public RemoveRegistrarListenerArgs() {}
  public RemoveRegistrarListenerArgs(DeviceCallback listener) {
    this();
    this.listener = listener;
  }

  public void read(p6.i_2 iprot) throws o6.h_2
  {
    p6.d_2 __field;
    iprot.t();
    while (true)
    {
      __field = iprot.f();
      if (__field.b == 0) { 
        break;
      }
      switch (__field.c)
      {
        case 1:
          if (__field.b == (byte)12) {
              // A new callback is built and fills itself from the stream; if the field has the
              // wrong type, it is skipped and listener stays null.
              this.listener = new DeviceCallback();
              this.listener.b(iprot);
          } else { 
            p6.l_2.a(iprot, __field.b);
          }
          break;
        default:
          p6.l_2.a(iprot, __field.b);
          break;
      }
      iprot.g();
    }
    iprot.u();
  }

  public void write(p6.i_2 oprot) throws o6.h_2 {
    oprot.K(new p6.n_2("removeRegistrarListener_args"));
    // A null listener is left out of the output rather than written.
    if (this.listener != null) {
      oprot.x(listenerField);
      this.listener.a(oprot);
      oprot.y();
    }
    oprot.z();
    oprot.L();
  }

}
