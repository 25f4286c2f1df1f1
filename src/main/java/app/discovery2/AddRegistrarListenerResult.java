/*
 * Reads and writes the empty Thrift struct addRegistrarListener_result, which has no fields and so
 * serves as a reply with no value. Reading discards any fields that arrive, and writing emits only
 * the stop marker.
 */
package app.discovery2;

import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

import java.io.Serializable;

@SuppressWarnings("all") public final class AddRegistrarListenerResult implements Serializable {

  public AddRegistrarListenerResult() {
  }

  public void read(TProtocol connection) throws TException {
    connection.readStructBegin();
    while (true)
    {
      TField field = connection.readFieldBegin();
      if (field.type == TType.STOP) { // stop
        break;
      }
      // Each field is skipped by its type, whatever its id, so the reader stays aligned on the
      // next field header.
      TProtocolUtil.skip(connection, field.type);
      connection.readFieldEnd();
    }
    connection.readStructEnd();
  }

  public void write(TProtocol connection) throws TException {
    connection.writeStructBegin(new TStruct("addRegistrarListener_result"));
    connection.writeFieldStop();
    connection.writeStructEnd();
  }

}
