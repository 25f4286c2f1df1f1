/*
 * Represents the reply of registerDataExporter, which carries no fields. write emits only a STOP
 * marker under the struct name registerDataExporter_result. read consumes a struct by skipping
 * every field it finds until STOP, so any content a peer sends is passed over without error.
 */
package app.discovery2;

import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

import java.io.Serializable;

public final class RegisterDataExporterResult implements Serializable {
  public RegisterDataExporterResult() {}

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
      // With only a default branch, every field id is skipped by its declared type, which keeps
      // the stream aligned.
      switch (__field.id)
      {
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
    oprot.writeStructBegin(new TStruct("registerDataExporter_result"));

    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
