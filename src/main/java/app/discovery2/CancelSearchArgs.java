/*
 * Carries the cancelSearch_args Thrift struct, which holds one optional list of string ids as
 * field 1. read fills explorerIds from the wire, and write sends it back, leaving the field out
 * when the list is null.
 */
package app.discovery2;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all") public final class CancelSearchArgs implements Serializable {
  public static final TField EXPLORER_IDS_FIELD = new TField("explorerIds", TType.LIST, (short)1);

  /**
   * A raw List holding strings. A null list means the field is absent and write leaves it out,
   * while an empty list is still written with a size of 0.
   */
  public List explorerIds;

  public CancelSearchArgs() {
  }

  public CancelSearchArgs(
      List explorerIds) {
    this();
    this.explorerIds = explorerIds;
  }

  public void read(TProtocol connection) throws TException {
    connection.readStructBegin();
    while (true)
    {
      TField field = connection.readFieldBegin();
      if (field.type == TType.STOP) { // stop
        break;
      }
      // Only id 1 is understood. Any other id, and id 1 arriving with a type other than list, is
      // skipped rather than rejected.
      switch (field.id)
      {
      case 1: // EXPLORER_IDS
        if (field.type == TType.LIST) {
          {
            TList list = connection.readListBegin();
            // A fresh list replaces any earlier value and is sized from the count in the list
            // header.
            this.explorerIds = new ArrayList(list.size);
            String element;
            for (int i = 0; i < list.size; ++i)
            {
              element = connection.readString();
              this.explorerIds.add(element);
            }
            connection.readListEnd();
          }
        } else {
          TProtocolUtil.skip(connection, field.type);
        }
        break;
      default:
        TProtocolUtil.skip(connection, field.type);
      }
      connection.readFieldEnd();
    }
    connection.readStructEnd();
  }

  public void write(TProtocol connection) throws TException {
    connection.writeStructBegin(new TStruct("cancelSearch_args"));
    if (this.explorerIds != null) {
      connection.writeFieldBegin(EXPLORER_IDS_FIELD);
      {
        connection.writeListBegin(new TList(TType.STRING, this.explorerIds.size()));
        // Each element is cast to String, so a non-String element makes write throw
        // ClassCastException after the list header is already written.
        for (String explorerId : (List<String>) this.explorerIds)
        {
          connection.writeString(explorerId);
        }
        connection.writeListEnd();
      }
      connection.writeFieldEnd();
    }
    connection.writeFieldStop();
    connection.writeStructEnd();
  }

}
