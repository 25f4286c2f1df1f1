/*
 * Reads and writes the clearDiscoveredCache_args Thrift struct, which has no fields, so a call
 * that uses it passes no arguments. Incoming fields are skipped, and writing sends only the stop
 * marker.
 */
package app.discovery2;

import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

import java.io.Serializable;

@SuppressWarnings("all") public final class ClearDiscoveredCacheArgs implements Serializable {

  public ClearDiscoveredCacheArgs() {
  }

  public void read(TProtocol connection) throws TException {
    connection.readStructBegin();
    while (true)
    {
      // The loop ends only at the STOP type, and every other field is consumed and thrown away.
      TField field = connection.readFieldBegin();
      if (field.type == TType.STOP) { // stop
        break;
      }
      TProtocolUtil.skip(connection, field.type);
      connection.readFieldEnd();
    }
    connection.readStructEnd();
  }

  public void write(TProtocol connection) throws TException {
    connection.writeStructBegin(new TStruct("clearDiscoveredCache_args"));
    connection.writeFieldStop();
    connection.writeStructEnd();
  }

}
