/*
 * Encodes the empty reply of an addServiceFilter call: a struct named addServiceFilter_result that
 * holds no fields, only the STOP marker.
 */
package app.discovery2;

import org.apache.thrift.TException;

import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

import java.io.Serializable;

public final class AddServiceFilterResult implements Serializable {
  public AddServiceFilterResult() {}

  public void write(TProtocol oprot) throws TException
  {
    oprot.writeStructBegin(new TStruct("addServiceFilter_result"));

    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
