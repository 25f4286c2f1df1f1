package app.discovery2;

import java.io.Serializable;

/**
 * Argument struct for deregisterService, with one optional nested Description under id 1.
 */
public final class DeregisterServiceArgs
  implements Serializable
{
  public static final p6.d_2 DESCRIPTION_FIELD = new p6.d_2("description", (byte)12, (short)1);
  
  public Description description;
  
  public DeregisterServiceArgs() {}
  
  public DeregisterServiceArgs(Description description)
  {
    this.description = description;
  }
  
  public void read(p6.i_2 protocol)
    throws o6.h_2
  {
    protocol.t();
    for (;;)
    {
      p6.d_2 field = protocol.f();
      // field type 0 marks the end of the struct
      if (field.b == 0) {
        break;
      }
      switch (field.c)
      {
      case 1: 
        // A field with id 1 and a different wire type is skipped, which leaves description null.
        // Reading performs no validation.
        if (field.b == 12)
        {
          this.description = new Description();
          this.description.b(protocol);
        }
        else
        {
          p6.l_2.a(protocol, field.b);
        }
        break;
      default: 
        p6.l_2.a(protocol, field.b);
      }
      protocol.g();
    }
    protocol.u();
  }
  
  public void write(p6.i_2 protocol)
    throws o6.h_2
  {
    protocol.K(new p6.n_2("deregisterService_args"));
    // A null description is left out, so the peer receives an empty argument struct.
    if (this.description != null)
    {
      protocol.x(DESCRIPTION_FIELD);
      this.description.a(protocol);
      protocol.y();
    }
    protocol.z();
    protocol.L();
  }
}
