package app.discovery2;

import java.io.Serializable;

/**
 * Result for registerDataExporter has no fields: read skips anything it is sent, and write emits
 * an empty struct.
 */
public final class RegisterDataExporterResult implements Serializable {
  public RegisterDataExporterResult() {}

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
    oprot.K(new p6.n_2("registerDataExporter_result"));

    oprot.z();
    oprot.L();
  }

}
