package app.discovery2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Arguments for refresh; the layout matches AddServiceFilterArgs, with field 1 the filter map and
 * field 2 the callback.
 */
public final class RefreshArgs implements Serializable {
  public static final p6.d_2 filterField   = new p6.d_2("filter", (byte)13, (short)1);
  public static final p6.d_2 callbackField = new p6.d_2("callback", (byte)12, (short)2);

  public Map filter;
  public DeviceCallback callback;
  public RefreshArgs() {}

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
          if (__field.b == (byte)13) {
              p6.g_2 map = iprot.m();
              // Twice the entry count sent, so for example 4 entries give capacity 8; a repeated
              // key keeps the last value.
              this.filter = new HashMap(map.c * 2);
              for (int i = 0; i < map.c; ++i)
              {
                  String key;
                  String val;
                  key = iprot.s();
                  val = iprot.s();
                  this.filter.put(key, val);
              }
              iprot.n();
          } else { 
            p6.l_2.a(iprot, __field.b);
          }
          break;
        case 2:
          // The callback is decoded only for type 12; otherwise it is skipped and left null, and
          // the handler receives that null.
          if (__field.b == (byte)12) {
              this.callback = new DeviceCallback();
              this.callback.b(iprot);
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

}
