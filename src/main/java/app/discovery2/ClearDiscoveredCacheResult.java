package app.discovery2;

import java.io.Serializable;

/**
 * Result struct with no fields; it writes only a field stop.
 */
public final class ClearDiscoveredCacheResult implements Serializable
{
  public ClearDiscoveredCacheResult()
  {
  }

  /** for write("clearDiscoveredCache_result") */
  public void write(p6.i_2 outp) throws r6.f_2
  {
    outp.K(new p6.n_2("clearDiscoveredCache_result"));// write struct begin
    outp.z();// write field stop
    outp.L();// write struct end
  }

  /** for read("clearDiscoveredCache_result"); every field is skipped */
  public void read(p6.i_2 inp) throws o6.h_2
  {
    inp.t();
    while (true) {
      p6.d_2 schemeField = inp.f();
      if (schemeField.b == (byte) 0) { // check if struct end is reached
        break;
      }

      switch (schemeField.c) {
        default:
          p6.l_2.a(inp, schemeField.b);
      }
      inp.g();
    }
    inp.u();
  }

}
