/*
 * Holds the one listener argument of an addRegistrarListener call and converts it to and from
 * Thrift wire form. read walks the incoming struct until the STOP marker. It keeps field 1 only
 * when that field arrives as a struct and skips every other field. write emits field 1 only when
 * listener is non-null, then the stop marker.
 */
package app.discovery2;

import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

import java.io.Serializable;

public final class AddRegistrarListenerArgs implements Serializable {
  public DeviceCallback listener;

  public AddRegistrarListenerArgs() {
  }

  public AddRegistrarListenerArgs(
          DeviceCallback listener) {

    this.listener = listener;
  }

  public void read(TProtocol in) throws TException {
    in.readStructBegin();

    while (true) {
      TField f = in.readFieldBegin();

      if (f.type == TType.STOP) {
        break;
      }

      switch (f.id) {
        case 1: {
          if (f.type == TType.STRUCT) {
            this.listener = new DeviceCallback();
            // DeviceCallback.read consumes the whole nested struct, so the readFieldEnd that
            // follows stays aligned.
            this.listener.read(in);
          } else {
            TProtocolUtil.skip(in, f.type);
          }
          break;
        }

        default: {
          TProtocolUtil.skip(in, f.type);
          break;
        }
      }

      in.readFieldEnd();
    }

    in.readStructEnd();
  }

  public final static TField LISTENER_FIELD =
          new TField("listener", TType.STRUCT, (short) 1);

  public void write(TProtocol out) throws TException {
    out.writeStructBegin(new TStruct("addRegistrarListener_args"));

    // With a null listener the field is left out, and a reader then leaves its own listener null.
    if (this.listener != null) {
      out.writeFieldBegin(LISTENER_FIELD);
      this.listener.write(out);
      out.writeFieldEnd();
    }

    out.writeFieldStop();
    out.writeStructEnd();
  }
}
