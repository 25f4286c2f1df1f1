package app.discovery2;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

import java.io.Serializable;

/**
 * Result struct with no fields; it writes only a field stop.
 */
public final class ClearDiscoveredCacheResult implements Serializable
{
  public ClearDiscoveredCacheResult()
  {
  }

  /** for write("clearDiscoveredCache_result") */
  public void write(TProtocol outp) throws TException
  {
    outp.writeStructBegin(new TStruct("clearDiscoveredCache_result"));// write struct begin
    outp.writeFieldStop();// write field stop
    outp.writeStructEnd();// write struct end
  }

  /** for read("clearDiscoveredCache_result"); every field is skipped */
  public void read(TProtocol inp) throws TException
  {
    inp.readStructBegin();
    while (true) {
      TField schemeField = inp.readFieldBegin();
      if (schemeField.type == (byte) 0) { // check if struct end is reached
        break;
      }

      switch (schemeField.id) {
        default:
          TProtocolUtil.skip(inp, schemeField.type);
      }
      inp.readFieldEnd();
    }
    inp.readStructEnd();
  }

}
