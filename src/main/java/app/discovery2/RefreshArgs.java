/*
 * Decodes the arguments of a refresh call from a Thrift protocol: a string-to-string filter map
 * under id 1 and a DeviceCallback struct under id 2. read loops over fields until the STOP marker,
 * fills the ones it recognises and skips unknown ids or mismatched types. Fields that are absent
 * therefore stay null, and the handler receives them as null.
 */
package app.discovery2;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class RefreshArgs implements Serializable {
  public static final TField filterField   = new TField("filter", TType.MAP, (short)1);
  public static final TField callbackField = new TField("callback", TType.STRUCT, (short)2);

  public Map filter;
  public DeviceCallback callback;
  public RefreshArgs() {}

  public void read(TProtocol iprot) throws TException
  {
    TField __field;
    iprot.readStructBegin();
    while (true)
    {
      __field = iprot.readFieldBegin();
      if (__field.type == TType.STOP) { 
        break;
      }
      switch (__field.id)
      {
        case 1:
          // Type 13 is TType.MAP. Each pair is read as a key string then a value string, and a
          // repeated key keeps its last value.
          if (__field.type == (byte)13) {
              TMap map = iprot.readMapBegin();
              this.filter = new HashMap(map.size * 2);
              for (int i = 0; i < map.size; ++i)
              {
                  String key;
                  String val;
                  key = iprot.readString();
                  val = iprot.readString();
                  this.filter.put(key, val);
              }
              iprot.readMapEnd();
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 2:
          // Type 12 is TType.STRUCT. The callback reads its own fields, up to its own STOP, from
          // the same stream.
          if (__field.type == (byte)12) {
              this.callback = new DeviceCallback();
              this.callback.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, __field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

}
