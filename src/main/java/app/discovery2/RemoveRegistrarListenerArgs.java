/*
 * Carries the single argument of removeRegistrarListener, a DeviceCallback in field 1, to and from
 * a Thrift protocol. write includes the listener only when it is non-null. read accepts it only
 * when it is encoded as a struct and skips anything else, so a missing or mistyped field leaves
 * listener null.
 */
package app.discovery2;

import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

import java.io.Serializable;

public final class RemoveRegistrarListenerArgs implements Serializable {
  public static final TField listenerField = new TField("listener", TType.STRUCT, (short)1);

  public DeviceCallback listener;
  public RemoveRegistrarListenerArgs() {}
  public RemoveRegistrarListenerArgs(DeviceCallback listener) {
    this();
    this.listener = listener;
  }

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
          // Type 12 is TType.STRUCT. The nested callback consumes its fields up to its own STOP,
          // and after that the loop reads the next outer field.
          if (__field.type == (byte)12) {
              this.listener = new DeviceCallback();
              this.listener.read(iprot);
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

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(new TStruct("removeRegistrarListener_args"));
    if (this.listener != null) {
      oprot.writeFieldBegin(listenerField);
      this.listener.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
