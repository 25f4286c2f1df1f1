package app.discovery2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Arguments for addServiceFilter. Only read is defined, since the processor only decodes this
 * struct.
 */
public final class AddServiceFilterArgs implements Serializable {
  public static final p6.d_2 filterField   = new p6.d_2("filter", (byte)13, (short)1);
  public static final p6.d_2 callbackField = new p6.d_2("callback", (byte)12, (short)2);

  public Map filter;
  public DeviceCallback callback;
  public AddServiceFilterArgs() {}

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
              // Capacity is twice the entry count sent, which avoids resizing; duplicate keys keep
              // the last value read.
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
          // Field 2 is read only when its type is 12, the struct type; anything else is skipped
          // and callback stays null.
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
