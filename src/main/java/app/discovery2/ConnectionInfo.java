/*
 * Holds a connection record (a destination device, a source device, a services hash string and an
 * int version) and converts it to and from the Thrift field-tagged wire format. write emits each
 * non-null object field under ids 1 to 3 and always emits the version under id 4. read walks field
 * headers until the stop marker and fills fields by id. fieldsEqual, hashCode and toString use the
 * same null-presence rule per field. issetFlags records that the version was read or set, but none
 * of the methods here reads it.
 */
package app.discovery2;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import thrift.TBase;

import java.io.Serializable;

public class ConnectionInfo implements TBase, Serializable
{
  public Device destination;
  public Device source;
  public String sourceServicesHash;
  public int connectionInfoVersion;
  /**
   * Slot 0 becomes true once connectionInfoVersion is read or set through its setter, and nothing
   * here clears it. write and fieldsEqual treat the version as present whatever this flag holds.
   */
  public boolean[] issetFlags = new boolean[1];
  
  public ConnectionInfo()
  {
  }

  /**
   * These descriptors fix the name, wire type and id each value is written under. read matches on
   * the same ids 1 to 4, so changing an id here without changing read breaks round trips.
   */
  public static final TField DESTINATION_FIELD_DESC = new TField("destination", TType.STRUCT, (short) 1);
  public static final TField SOURCE_FIELD_DESC = new TField("source", TType.STRUCT, (short) 2);
  public static final TField SOURCE_SERVICES_HASH_FIELD_DESC = new TField("sourceServicesHash", TType.STRING, (short) 3);
  public static final TField CONNECTION_INFO_VERSION_FIELD_DESC = new TField("connectionInfoVersion", TType.I32, (short) 4);

  /** for write("ConnectionInfo") */
  @Override
  public void write(TProtocol outp) throws TException
  {
    // validate runs before writing and again after reading. Its body is empty, so neither
    // direction rejects any combination of fields.
    validate();
    outp.writeStructBegin(new TStruct("ConnectionInfo"));// write struct begin
    // Null object fields are left out of the output entirely, so a reader sees them as absent
    // rather than as some empty value.
    if (destination != null)
    {
      outp.writeFieldBegin(DESTINATION_FIELD_DESC);// write field header
      destination.write(outp);
      outp.writeFieldEnd();
    }
    if (source != null)
    {
      outp.writeFieldBegin(SOURCE_FIELD_DESC);// write field header
      source.write(outp);
      outp.writeFieldEnd();
    }
    if (sourceServicesHash != null)
    {
      outp.writeFieldBegin(SOURCE_SERVICES_HASH_FIELD_DESC);// write field header
      outp.writeString(sourceServicesHash);
      outp.writeFieldEnd();
    }
    // An int has no null state, so the version is written every time. An instance whose version
    // was never set sends 0.
    outp.writeFieldBegin(CONNECTION_INFO_VERSION_FIELD_DESC);// write field header
    outp.writeI32(connectionInfoVersion);
    outp.writeFieldEnd();
    outp.writeFieldStop();// write field stop
    outp.writeStructEnd();// write struct end
  }

  /** for read("ConnectionInfo") */
  @Override
  public void read(TProtocol inp) throws TException
  {
    inp.readStructBegin();
    // Fields may arrive in any order. A field missing from the input leaves whatever value this
    // instance already held, because nothing is reset before reading.
    while (true) {
      TField schemeField = inp.readFieldBegin();
      if (schemeField.type == (byte) 0) { // check if struct end is reached
        break;
      }

      switch (schemeField.id) {
        case 1:
          // A known id arriving with an unexpected wire type is skipped rather than read, so that
          // field keeps its prior value.
          if (schemeField.type == (byte) 12) {
            // A new Device is created for each read, so the nested struct is decoded into a fresh
            // object instead of being merged into the old one.
            destination = new Device();
            destination.read(inp);
          } else
            TProtocolUtil.skip(inp, schemeField.type);
          break;

        case 2:
          if (schemeField.type == (byte) 12) {
            source = new Device();
            source.read(inp);
          } else
            TProtocolUtil.skip(inp, schemeField.type);
          break;

        case 3:
          if (schemeField.type == (byte) 11) {
            sourceServicesHash = inp.readString();
          } else
            TProtocolUtil.skip(inp, schemeField.type);
          break;

        case 4:
          if (schemeField.type == (byte) 8) {
            connectionInfoVersion = inp.readI32();
            issetFlags[0] = true;
          } else
            TProtocolUtil.skip(inp, schemeField.type);
          break;

        // Unknown ids are skipped whole, so input carrying extra fields still parses.
        default:
          TProtocolUtil.skip(inp, schemeField.type);
      }
      // inp.readFieldEnd() closes each field, including skipped ones, before the next header is read.
      inp.readFieldEnd();
    }
    inp.readStructEnd();

    validate();
  }

  /** check fields equality */
  public boolean fieldsEqual(ConnectionInfo other)
  {
    // Each object field counts as equal when both sides are null, or when both are non-null and
    // match. Devices are compared with Device.isEqualTo and the hash with String.equals. Example:
    // this.source null and other.source set returns false at the source check.
    if (other == null)
      return false;
    // destination
    boolean destination_this_present = this.destination != null;
    boolean destination_other_present = other.destination != null;
    if (destination_this_present || destination_other_present) {
      if (destination_this_present && destination_other_present) {
        if (!this.destination.isEqualTo(other.destination))
          return false;
      } else {
        // only one side has the field
        return false;
      }
    }
    // source
    boolean source_this_present = this.source != null;
    boolean source_other_present = other.source != null;
    if (source_this_present || source_other_present) {
      if (source_this_present && source_other_present) {
        if (!this.source.isEqualTo(other.source))
          return false;
      } else {
        // only one side has the field
        return false;
      }
    }
    // sourceServicesHash
    boolean sourceServicesHash_this_present = this.sourceServicesHash != null;
    boolean sourceServicesHash_other_present = other.sourceServicesHash != null;
    if (sourceServicesHash_this_present || sourceServicesHash_other_present) {
      if (sourceServicesHash_this_present && sourceServicesHash_other_present) {
        if (!this.sourceServicesHash.equals(other.sourceServicesHash))
          return false;
      } else {
        // only one side has the field
        return false;
      }
    }
    // The version is treated as present on both sides, so this block reduces to a plain int
    // comparison.
    boolean connectionInfoVersion_this_present = true;
    boolean connectionInfoVersion_other_present = true;
    if (connectionInfoVersion_this_present || connectionInfoVersion_other_present) {
      if (connectionInfoVersion_this_present && connectionInfoVersion_other_present) {
        if (this.connectionInfoVersion != other.connectionInfoVersion)
          return false;
      } else {
        // only one side has the field
        return false;
      }
    }
    return true;
  }

  public int getConnectionInfoVersion()
  {
    return connectionInfoVersion;
  }
  public Device getDestination()
  {
    return destination;
  }

  public boolean equals(Object other)
  {
    // Any ConnectionInfo, including a subclass, is compared through fieldsEqual. Null and other
    // types give false.
    if (other == null)
      return false;
    else if (other instanceof ConnectionInfo)
      return fieldsEqual((ConnectionInfo) other);
    else
      return false;
  }

  public Device getSource()
  {
    return source;
  }

  public String getSourceServicesHash()
  {
    return sourceServicesHash;
  }

  public void setConnectionInfoVersion(int connectionInfoVersion)
  {
    this.connectionInfoVersion = connectionInfoVersion;
    // This setter also marks the isset flag, which assigning the public field directly does not
    // do.
    issetFlags[0] = true;
  }

  public int hashCode()
  {
    // A presence boolean is mixed in before each value, so a null field and a set one hash
    // differently. The version is appended with presence true every time, matching how fieldsEqual
    // treats it.
    HashCodeBuilder _b = new HashCodeBuilder();
    boolean destination_present = destination != null;
    _b.append(destination_present);
    if (destination_present)
      _b.append(destination);
    boolean source_present = source != null;
    _b.append(source_present);
    if (source_present)
      _b.append(source);
    boolean sourceServicesHash_present = sourceServicesHash != null;
    _b.append(sourceServicesHash_present);
    if (sourceServicesHash_present)
      _b.append(sourceServicesHash);
    boolean connectionInfoVersion_present = true;
    _b.append(connectionInfoVersion_present);
    if (connectionInfoVersion_present)
      _b.append(connectionInfoVersion);
    return _b.toHashCode();
  }

  public void setDestination(Device destination)
  {
    this.destination = destination;
  }

  public void setSource(Device source)
  {
    this.source = source;
  }

  public void setSourceServicesHash(String sourceServicesHash)
  {
    this.sourceServicesHash = sourceServicesHash;
  }

  public void validate()
  {
  }

  /** for toString() */
  public String toString()
  {
    // A fresh instance prints as ConnectionInfo(destination:null, source:null,
    // sourceServicesHash:null, connectionInfoVersion:0). Nested Devices are printed with their own
    // toString.
    StringBuffer _sb = new StringBuffer("ConnectionInfo(");
    _sb.append("destination:");
    if (this.destination == null)
      _sb.append("null");
    else
      _sb.append(this.destination);
    _sb.append(", ");
    _sb.append("source:");
    if (this.source == null)
      _sb.append("null");
    else
      _sb.append(this.source);
    _sb.append(", ");
    _sb.append("sourceServicesHash:");
    if (this.sourceServicesHash == null)
      _sb.append("null");
    else
      _sb.append(this.sourceServicesHash);
    _sb.append(", ");
    _sb.append("connectionInfoVersion:");
    _sb.append(this.connectionInfoVersion);
    _sb.append(")");
    return _sb.toString();
  }
}
