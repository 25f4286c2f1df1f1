package app.discovery2;

import java.io.Serializable;

/**
 * Result for removeRegistrarListener with no fields; read discards whatever arrives.
 */
public final class RemoveRegistrarListenerResult implements Serializable {
  public RemoveRegistrarListenerResult() {}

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
        default:
          p6.l_2.a(iprot, __field.b);
          break;
      }
      iprot.g();
    }
    iprot.u();
  }

  /**
   * Emits only the struct name and the stop marker.
   */
  public void write(p6.i_2 oprot) throws r6.f_2
  {
    oprot.K(new p6.n_2("removeRegistrarListener_result"));

    oprot.z();
    oprot.L();
  }

}
