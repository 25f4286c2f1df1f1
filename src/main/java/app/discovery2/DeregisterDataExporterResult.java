/*
 * Represents an empty Thrift result struct. write emits only the struct wrapper and a stop marker,
 * and read consumes and discards every field until it reaches the stop marker.
 */
package app.discovery2;

import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

import java.io.Serializable;

public final class DeregisterDataExporterResult
  implements Serializable
{
  
  public DeregisterDataExporterResult()
  {
  }
  
  public void read(TProtocol iprot)
    throws TException
  {
    TField __field;
    iprot.readStructBegin();
    for (;;) {
      __field = iprot.readFieldBegin();
      // field type 0 marks the end of the struct
      if (__field.type == TType.STOP) {
        break;
      }
      switch (__field.id)
      {
      default: 
        // No field ids are defined here, so each incoming field is skipped by its type, letting
        // the reader step past any content it does not know.
        TProtocolUtil.skip(iprot, __field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }
  
  public void write(TProtocol oprot)
    throws TException
  {
    oprot.writeStructBegin(new TStruct("deregisterDataExporter_result"));
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
