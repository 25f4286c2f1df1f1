/*
 * Carries the arguments of a registerService call, a Description in field 1 and a list of
 * supported internal transport names in field 2, to and from a Thrift protocol. write includes
 * each field only when it is non-null. read fills fields by id, replaces any earlier value and
 * skips unknown ids or mismatched types.
 */
package app.discovery2;

import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class RegisterServiceArgs implements Serializable {
  public static final TField descriptionField            = new TField("description", TType.STRUCT, (short)1);
  /**
   * The constant's name is shorter than the encoded field name, internalTransportsSupported. Id 2
   * is what ties it to case 2 in read.
   */
  public static final TField internalTransportsField = new TField("internalTransportsSupported", TType.LIST, (short)2);

  public Description description;
  public List internalTransportsSupported;
  public RegisterServiceArgs() {}
  public RegisterServiceArgs(Description description, List internalTransportsSupported) {
    this();
    this.description = description;
    this.internalTransportsSupported = internalTransportsSupported;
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
          // Type 12 is TType.STRUCT. Any other type leaves description unchanged.
          if (__field.type == (byte)12) {
              this.description = new Description();
              this.description.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 2:
          // Type 15 is TType.LIST of strings. A count of zero gives an empty list rather than
          // null.
          if (__field.type == (byte)15) {
            TList list = iprot.readListBegin();

            this.internalTransportsSupported = new ArrayList(list.size);
            for (int i = 0; i < list.size; ++i)
            {
              String elem;
              elem = iprot.readString();
              this.internalTransportsSupported.add(elem);
            }
            iprot.readListEnd();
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
    oprot.writeStructBegin(new TStruct("registerService_args"));
    if (this.description != null) {
      oprot.writeFieldBegin(descriptionField);
      this.description.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.internalTransportsSupported != null) {
      oprot.writeFieldBegin(internalTransportsField);
      // Declares STRING elements and casts each one to String, so a non-String element fails with
      // ClassCastException.
      oprot.writeListBegin(new TList(TType.STRING, this.internalTransportsSupported.size()));
      for (java.util.Iterator iter = this.internalTransportsSupported.iterator(); iter.hasNext();)
      {
        String transport = (String)iter.next();
        oprot.writeString(transport);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
