package app.discovery2;

import java.io.Serializable;

/**
 * Result for searchAll carries no fields; read skips all of the input until the stop marker.
 */
public final class SearchAllResult implements Serializable {
  public SearchAllResult() {}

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

  public void write(p6.i_2 oprot) throws r6.f_2
  {
    oprot.K(new p6.n_2("searchAll_result"));

    oprot.z();
    oprot.L();
  }

}
