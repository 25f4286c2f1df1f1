package app.discovery2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Arguments for searchAll. accountOnly is a primitive, so issetBits records whether it was
 * actually supplied.
 */
public final class SearchAllArgs implements Serializable {
  public static final p6.d_2 sdField               = new p6.d_2("sd", (byte)12, (short)1);
  public static final p6.d_2 explorerIdsField     = new p6.d_2("explorerIds", (byte)15, (short)2);
  public static final p6.d_2 accountOnlyField    = new p6.d_2("accountOnly", (byte)2, (short)3);

  public Description sd;
  public List explorerIds;
  public boolean accountOnly;
  public boolean[] issetBits;

  public SearchAllArgs() {
    this.issetBits = new boolean[1];
  }
  public SearchAllArgs(Description sd, List explorerIds, boolean accountOnly) {
    this.issetBits = new boolean[1];
    this.sd = sd;
    this.explorerIds = explorerIds;
    this.accountOnly = accountOnly;
    // The full constructor counts accountOnly as supplied, even when it is false.
    this.issetBits[0] = true;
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
              this.sd = new Description();
              this.sd.b(iprot);
          } else { 
            p6.l_2.a(iprot, __field.b);
          }
          break;
        case 2:
          if (__field.b == (byte)15) {
            p6.f_2 list = iprot.k();

            this.explorerIds = new ArrayList(list.b);
            for (int i = 0; i < list.b; ++i)
            {
              String elem;
              elem = iprot.s();
              this.explorerIds.add(elem);
            }
            iprot.l();
          } else { 
            p6.l_2.a(iprot, __field.b);
          }
          break;
        case 3:
          if (__field.b == (byte)2) {
              this.accountOnly = iprot.c();
              // The flag is set only when field 3 arrives as type 2; otherwise accountOnly stays
              // false and unset.
              this.issetBits[0] = true;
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
    oprot.K(new p6.n_2("searchAll_args"));
    if (this.sd != null) {
      oprot.x(sdField);
      this.sd.a(oprot);
      oprot.y();
    }
    if (this.explorerIds != null) {
      oprot.x(explorerIdsField);
      oprot.D(new p6.f_2((byte)11, this.explorerIds.size()));
      for (java.util.Iterator iter = this.explorerIds.iterator(); iter.hasNext();)
      {
        String explorerId = (String)iter.next();
        oprot.J(explorerId);
      }
      oprot.E();
      oprot.y();
    }
    // accountOnly is always written whatever issetBits says, so an unset value goes out as false.
    oprot.x(accountOnlyField);
    oprot.v(this.accountOnly);
    oprot.y();
    oprot.z();
    oprot.L();
  }

}
