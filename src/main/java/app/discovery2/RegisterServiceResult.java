/*
 * Holds the result of a registerService call, a Description in field 0, and moves it over Thrift.
 * Field id 0 is the slot Thrift uses for a call's return value. write omits the field when success
 * is null. read leaves success null if the field is absent or carries a type other than struct.
 */
package app.discovery2;

import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

import java.io.Serializable;

public final class RegisterServiceResult implements Serializable {
  public static final TField successField = new TField("success", TType.STRUCT, (short)0);

  public Description success;
  public RegisterServiceResult() {}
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
        case 0:
          // Type 12 is TType.STRUCT. A new Description replaces any earlier one and reads its own
          // fields.
          if (__field.type == (byte)12) {
              this.success = new Description();
              this.success.read(iprot);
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

  public void write(TProtocol oprot) throws TException
  {
    oprot.writeStructBegin(new TStruct("registerService_result"));

    if (this.success != null) {
      oprot.writeFieldBegin(successField);
      this.success.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
