package app.discovery2;

import java.io.Serializable;

/**
 * Result for registerService; the value returned sits in field id 0, which is the conventional
 * slot for a success value.
 */
public final class RegisterServiceResult implements Serializable {
  public static final p6.d_2 successField = new p6.d_2("success", (byte)12, (short)0);

  public Description success;
  public RegisterServiceResult() {}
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
        case 0:
          // A success field that is absent or has the wrong type leaves success null.
          if (__field.b == (byte)12) {
              this.success = new Description();
              this.success.b(iprot);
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

  public void write(p6.i_2 oprot) throws o6.h_2
  {
    oprot.K(new p6.n_2("registerService_result"));

    // A null success is not written, so the reader sees the same null.
    if (this.success != null) {
      oprot.x(successField);
      this.success.a(oprot);
      oprot.y();
    }
    oprot.z();
    oprot.L();
  }

}
