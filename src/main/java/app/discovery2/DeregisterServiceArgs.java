/*
 * Carries one optional Description as field 1 of a Thrift argument struct. write nests the
 * Description's own encoding when it is non-null. read creates a new Description and lets that
 * object parse the nested struct.
 */
package app.discovery2;

import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

import java.io.Serializable;

public final class DeregisterServiceArgs
  implements Serializable
{
  public static final TField DESCRIPTION_FIELD = new TField("description", TType.STRUCT, (short)1);
  
  public Description description;
  
  public DeregisterServiceArgs() {}
  
  public DeregisterServiceArgs(Description description)
  {
    this.description = description;
  }
  
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    for (;;)
    {
      TField field = protocol.readFieldBegin();
      // field type 0 marks the end of the struct
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id)
      {
      case 1: 
        // A field 1 of any type other than struct is skipped, leaving description at its earlier
        // value, which is null on a fresh object.
        if (field.type == TType.STRUCT)
        {
          this.description = new Description();
          this.description.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      default: 
        // Unknown ids are skipped whole, by their type, so extra fields from a sender do not break
        // the read loop.
        TProtocolUtil.skip(protocol, field.type);
      }
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
  }
  
  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(new TStruct("deregisterService_args"));
    // A null description writes no field 1, so the struct holds only the stop marker and a reader
    // leaves its description null.
    if (this.description != null)
    {
      protocol.writeFieldBegin(DESCRIPTION_FIELD);
      this.description.write(protocol);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
