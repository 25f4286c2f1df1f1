/*
 * Models the Thrift struct Route: four optional strings (hardware address, IPv4, IPv6, URI) and
 * two optional int ports, with setters, wire read and write, copying, equality, hashing and text
 * output. Presence decides what each operation handles. A string counts as present when it is
 * non-null, and a port counts as present when its flag in isSetFlags is true. read, write, equals,
 * hashCode and toString all act only on present fields. read and write both call validate, which
 * checks nothing because no field is required.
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

@SuppressWarnings("all") public class Route implements TBase, Serializable {
  public static final TField HARDWARE_ADDR_FIELD = new TField("hardwareAddr", TType.STRING, (short)1);
  public static final TField IPV4_FIELD = new TField("ipv4", TType.STRING, (short)2);
  public static final TField IPV6_FIELD = new TField("ipv6", TType.STRING, (short)3);
  public static final TField URI_FIELD = new TField("uri", TType.STRING, (short)4);
  public static final TField UNSECURE_PORT_FIELD = new TField("unsecurePort", TType.I32, (short)5);
  public static final TField SECURE_PORT_FIELD = new TField("securePort", TType.I32, (short)6);

  public String hardwareAddr; // optional
  public String ipv4; // optional
  public String ipv6; // optional
  public String uri; // optional
  /**
   * Ports are primitives that default to 0, so a 0 alone cannot show absence; isSetFlags records
   * whether each port was set.
   */
  public int unsecurePort; // optional
  public int securePort; // optional
  // presence flags: [0] unsecurePort, [1] securePort
  public boolean[] isSetFlags = new boolean[2];

  public Route() {
  }

  public String getHardwareAddr() {
    return this.hardwareAddr;
  }

  public void setHardwareAddr(String hardwareAddr) {
    this.hardwareAddr = hardwareAddr;
  }

  /**
   * Clearing means setting null, which every presence check in this class treats as absent.
   */
  public void unsetHardwareAddr() {
    this.hardwareAddr = null;
  }

  public String getIpv4() {
    return this.ipv4;
  }

  public void setIpv4(String ipv4) {
    this.ipv4 = ipv4;
  }

  public void setIpv6(String ipv6) {
    this.ipv6 = ipv6;
  }

  public String getUri() {
    return this.uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public void unsetUri() {
    this.uri = null;
  }

  public int getUnsecurePort() {
    return this.unsecurePort;
  }

  /**
   * Setting any value, 0 included, marks the port present, so setUnsecurePort(0) makes write emit
   * field 5 with the value 0.
   */
  public void setUnsecurePort(int unsecurePort) {
    this.unsecurePort = unsecurePort;
    this.isSetFlags[0] = true;
  }

  public int getSecurePort() {
    return this.securePort;
  }

  public void setSecurePort(int securePort) {
    this.securePort = securePort;
    this.isSetFlags[1] = true;
  }

  @Override
  public void read(TProtocol connection) throws TException {
    // Fields are matched by id. A known id with the wrong wire type is skipped, and so is any
    // unknown id. Fields missing from the input keep whatever value this object already had,
    // because nothing is reset before the loop.
    connection.readStructBegin();
    while (true)
    {
      TField field = connection.readFieldBegin();
      if (field.type == TType.STOP) { // stop
        break;
      }
      switch (field.id)
      {
      case 1: // HARDWARE_ADDR
        if (field.type == TType.STRING) {
          this.hardwareAddr = connection.readString();
        } else {
          TProtocolUtil.skip(connection, field.type);
        }
        break;
      case 2: // IPV4
        if (field.type == TType.STRING) {
          this.ipv4 = connection.readString();
        } else {
          TProtocolUtil.skip(connection, field.type);
        }
        break;
      case 3: // IPV6
        if (field.type == TType.STRING) {
          this.ipv6 = connection.readString();
        } else {
          TProtocolUtil.skip(connection, field.type);
        }
        break;
      case 4: // URI
        if (field.type == TType.STRING) {
          this.uri = connection.readString();
        } else {
          TProtocolUtil.skip(connection, field.type);
        }
        break;
      case 5: // UNSECURE_PORT
        if (field.type == TType.I32) {
          // The flag is set next to the value, so a port of 0 read from the wire still counts as
          // present.
          this.unsecurePort = connection.readI32();
          this.isSetFlags[0] = true;
        } else {
          TProtocolUtil.skip(connection, field.type);
        }
        break;
      case 6: // SECURE_PORT
        if (field.type == TType.I32) {
          this.securePort = connection.readI32();
          this.isSetFlags[1] = true;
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

    // validate runs only after the whole struct, including readStructEnd, has been consumed.
    validate();
  }

  @Override
  public void write(TProtocol connection) throws TException {
    // validate is called before writeStructBegin, so anything it throws stops the call before any
    // output is written.
    validate();

    connection.writeStructBegin(new TStruct("Route"));
    // Each string field is written only when non-null, in id order 1 to 6, so a Route with only
    // uri set sends just field 4 and the stop marker.
    if (this.hardwareAddr != null) {
      connection.writeFieldBegin(HARDWARE_ADDR_FIELD);
      connection.writeString(this.hardwareAddr);
      connection.writeFieldEnd();
    }
    if (this.ipv4 != null) {
      if (isSetIpv4()) {
        connection.writeFieldBegin(IPV4_FIELD);
        connection.writeString(this.ipv4);
        connection.writeFieldEnd();
      }
    }
    if (this.ipv6 != null) {
      connection.writeFieldBegin(IPV6_FIELD);
      connection.writeString(this.ipv6);
      connection.writeFieldEnd();
    }
    if (this.uri != null) {
      connection.writeFieldBegin(URI_FIELD);
      connection.writeString(this.uri);
      connection.writeFieldEnd();
    }
    // Ports are written by flag, not by value. An unset port holding 0 is left out, while a set
    // port holding 0 is sent.
    if (isSetUnsecurePort()) {
      connection.writeFieldBegin(UNSECURE_PORT_FIELD);
      connection.writeI32(this.unsecurePort);
      connection.writeFieldEnd();
    }
    if (isSetSecurePort()) {
      connection.writeFieldBegin(SECURE_PORT_FIELD);
      connection.writeI32(this.securePort);
      connection.writeFieldEnd();
    }
    connection.writeFieldStop();
    connection.writeStructEnd();
  }

  public Route deepCopy() {
    return new Route(this);
  }

  public Route(Route other) {
    // A new flag array is made so that later setter calls on the copy do not change the original's
    // flags; the string values are shared references to immutable Strings.
    isSetFlags = new boolean[2];
    System.arraycopy(other.isSetFlags, 0, isSetFlags, 0, other.isSetFlags.length);
    if (other.hardwareAddr != null) {
      this.hardwareAddr = other.hardwareAddr;
    }
    if (other.ipv4 != null) {
      this.ipv4 = other.ipv4;
    }
    if (other.ipv6 != null) {
      this.ipv6 = other.ipv6;
    }
    if (other.uri != null) {
      this.uri = other.uri;
    }
    this.unsecurePort = other.unsecurePort;
    this.securePort = other.securePort;
  }

  /**
   * IPv4 presence is judged by a non-null value, like the other strings, not by a flag.
   */
  public boolean isSetIpv4() {
    return this.ipv4 != null;
  }

  public boolean isSetUnsecurePort() {
    return isSetFlags[0];
  }

  public boolean isSetSecurePort() {
    return isSetFlags[1];
  }

  @Override
  public boolean equals(Object that) {
    if (that == null) {
      return false;
    }
    // Subclasses of Route also pass this instanceof test and are compared field by field.
    if (that instanceof Route) {
      return this.deepEquals((Route)that);
    }
    return false;
  }

  /**
   * Compares field by field. A field absent on both sides matches, a field present on only one
   * side fails, and a field present on both sides compares values. For example, two Routes that
   * both hold unsecurePort 0 are not equal if one set it through setUnsecurePort and the other
   * never set it.
   */
  public boolean deepEquals(Route that) {
    if (that == null) {
      return false;
    }
    boolean this_present_hardwareAddr = true && this.hardwareAddr != null;
    boolean that_present_hardwareAddr = true && that.hardwareAddr != null;
    if (this_present_hardwareAddr || that_present_hardwareAddr) {
      if (!(this_present_hardwareAddr && that_present_hardwareAddr))
        return false;
      if (!this.hardwareAddr.equals(that.hardwareAddr))
        return false;
    }
    boolean this_present_ipv4 = true && this.isSetIpv4();
    boolean that_present_ipv4 = true && that.isSetIpv4();
    if (this_present_ipv4 || that_present_ipv4) {
      if (!(this_present_ipv4 && that_present_ipv4))
        return false;
      if (!this.ipv4.equals(that.ipv4))
        return false;
    }
    boolean this_present_ipv6 = true && this.ipv6 != null;
    boolean that_present_ipv6 = true && that.ipv6 != null;
    if (this_present_ipv6 || that_present_ipv6) {
      if (!(this_present_ipv6 && that_present_ipv6))
        return false;
      if (!this.ipv6.equals(that.ipv6))
        return false;
    }
    boolean this_present_uri = true && this.uri != null;
    boolean that_present_uri = true && that.uri != null;
    if (this_present_uri || that_present_uri) {
      if (!(this_present_uri && that_present_uri))
        return false;
      if (!this.uri.equals(that.uri))
        return false;
    }
    boolean this_present_unsecurePort = true && this.isSetUnsecurePort();
    boolean that_present_unsecurePort = true && that.isSetUnsecurePort();
    if (this_present_unsecurePort || that_present_unsecurePort) {
      if (!(this_present_unsecurePort && that_present_unsecurePort))
        return false;
      if (this.unsecurePort != that.unsecurePort)
        return false;
    }
    boolean this_present_securePort = true && this.isSetSecurePort();
    boolean that_present_securePort = true && that.isSetSecurePort();
    if (this_present_securePort || that_present_securePort) {
      if (!(this_present_securePort && that_present_securePort))
        return false;
      if (this.securePort != that.securePort)
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Appends a presence boolean before each present value, over the same fields that equals
    // checks, so equal Routes hash alike. An unset port adds only false, whatever value it holds.
    HashCodeBuilder hasher = new HashCodeBuilder();
    boolean present_hardwareAddr = true && (hardwareAddr != null);
    hasher.append(present_hardwareAddr);
    if (present_hardwareAddr)
      hasher.append(hardwareAddr);
    boolean present_ipv4 = true && (isSetIpv4());
    hasher.append(present_ipv4);
    if (present_ipv4)
      hasher.append(ipv4);
    boolean present_ipv6 = true && (ipv6 != null);
    hasher.append(present_ipv6);
    if (present_ipv6)
      hasher.append(ipv6);
    boolean present_uri = true && (uri != null);
    hasher.append(present_uri);
    if (present_uri)
      hasher.append(uri);
    boolean present_unsecurePort = true && (isSetUnsecurePort());
    hasher.append(present_unsecurePort);
    if (present_unsecurePort)
      hasher.append(unsecurePort);
    boolean present_securePort = true && (isSetSecurePort());
    hasher.append(present_securePort);
    if (present_securePort)
      hasher.append(securePort);

    return hasher.toHashCode();
  }

  public void validate() {
    // no required fields
  }

  @Override
  public String toString() {
    // Lists present fields only, in id order, with ", " between them. A Route with ports 80 and
    // 443 set and nothing else prints Route(unsecurePort:80, securePort:443), and an empty Route
    // prints Route().
    StringBuffer sb = new StringBuffer("Route(");
    // first suppresses the separator before the first printed field.
    boolean first = true;

    if (this.hardwareAddr != null) {
      sb.append("hardwareAddr:");
      if (this.hardwareAddr == null) {
        sb.append("null");
      } else {
        sb.append(this.hardwareAddr);
      }
      first = false;
    }
    if (isSetIpv4()) {
      if (!first) sb.append(", ");
      sb.append("ipv4:");
      if (this.ipv4 == null) {
        sb.append("null");
      } else {
        sb.append(this.ipv4);
      }
      first = false;
    }
    if (this.ipv6 != null) {
      if (!first) sb.append(", ");
      sb.append("ipv6:");
      if (this.ipv6 == null) {
        sb.append("null");
      } else {
        sb.append(this.ipv6);
      }
      first = false;
    }
    if (this.uri != null) {
      if (!first) sb.append(", ");
      sb.append("uri:");
      if (this.uri == null) {
        sb.append("null");
      } else {
        sb.append(this.uri);
      }
      first = false;
    }
    if (isSetUnsecurePort()) {
      if (!first) sb.append(", ");
      sb.append("unsecurePort:");
      sb.append(this.unsecurePort);
      first = false;
    }
    if (isSetSecurePort()) {
      if (!first) sb.append(", ");
      sb.append("securePort:");
      sb.append(this.securePort);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }
}
