/*
 * Represents the reply of searchAll, which carries no fields. write emits only a STOP marker under
 * the struct name searchAll_result. read consumes an incoming struct by skipping every field by
 * its type until STOP, so a peer's extra fields do not break the read.
 */
package app.discovery2;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

import java.io.Serializable;

public final class SearchAllResult implements Serializable {
  public SearchAllResult() {}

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
      // Only a default branch exists, so each field id is skipped and nothing is stored.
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
    oprot.writeStructBegin(new TStruct("searchAll_result"));

    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
