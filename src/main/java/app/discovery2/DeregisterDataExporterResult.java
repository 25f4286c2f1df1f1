package app.discovery2;

import java.io.Serializable;

/**
 * Result struct without fields. Reading skips every field until the stop marker, so any fields a
 * peer sends are dropped.
 */
public final class DeregisterDataExporterResult
  implements Serializable
{
  
  public DeregisterDataExporterResult()
  {
  }
  
  public void read(p6.i_2 iprot)
    throws o6.h_2
  {
    p6.d_2 __field;
    iprot.t();
    for (;;) {
      __field = iprot.f();
      // field type 0 marks the end of the struct
      if (__field.b == 0) {
        break;
      }
      switch (__field.c)
      {
      default: 
        p6.l_2.a(iprot, __field.b);
      }
      iprot.g();
    }
    iprot.u();
  }
  
  public void write(p6.i_2 oprot)
    throws r6.f_2
  {
    // Writes only the struct header and the stop marker.
    oprot.K(new p6.n_2("deregisterDataExporter_result"));
    oprot.z();
    oprot.L();
  }
}
