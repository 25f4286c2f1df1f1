package app.discovery2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Argument struct for a registerService call: field 1 is the Description, field 2 lists the
 * supported internal transports as strings.
 */
public final class RegisterServiceArgs implements Serializable {
  public static final p6.d_2 descriptionField            = new p6.d_2("description", (byte)12, (short)1);
  public static final p6.d_2 internalTransportsField = new p6.d_2("internalTransportsSupported", (byte)15, (short)2);

  public Description description;
  public List internalTransportsSupported;
  public RegisterServiceArgs() {}
  public RegisterServiceArgs(Description description, List internalTransportsSupported) {
    this();
    this.description = description;
    this.internalTransportsSupported = internalTransportsSupported;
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
              this.description = new Description();
              this.description.b(iprot);
          } else { 
            p6.l_2.a(iprot, __field.b);
          }
          break;
        case 2:
          if (__field.b == (byte)15) {
            p6.f_2 list = iprot.k();

            // The list arrives with its count up front; each element is read as a string to match
            // the type 11 header that write emits.
            this.internalTransportsSupported = new ArrayList(list.b);
            for (int i = 0; i < list.b; ++i)
            {
              String elem;
              elem = iprot.s();
              this.internalTransportsSupported.add(elem);
            }
            iprot.l();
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
    oprot.K(new p6.n_2("registerService_args"));
    // A null description is left out and not sent as empty, so the receiving side gets null back.
    if (this.description != null) {
      oprot.x(descriptionField);
      this.description.a(oprot);
      oprot.y();
    }
    if (this.internalTransportsSupported != null) {
      oprot.x(internalTransportsField);
      // Elements are written with type 11, so every entry in the list must be a String or the cast
      // below fails.
      oprot.D(new p6.f_2((byte)11, this.internalTransportsSupported.size()));
      for (java.util.Iterator iter = this.internalTransportsSupported.iterator(); iter.hasNext();)
      {
        String transport = (String)iter.next();
        oprot.J(transport);
      }
      oprot.E();
      oprot.y();
    }
    oprot.z();
    oprot.L();
  }

}
