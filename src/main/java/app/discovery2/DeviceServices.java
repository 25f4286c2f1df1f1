/*
 * Pairs a Device with a list of Description entries and moves them to and from a Thrift protocol.
 * read decodes field 1 as a nested Device and field 2 as a list of Description structs, and each
 * of these reads itself from the same stream. write emits only the fields that are non-null, so a
 * null field round-trips as absent. Equality and hashing treat a null field and a present one as
 * different and compare present fields by value, while toString prints null fields as the word
 * null.
 */
package app.discovery2;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import thrift.TBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceServices implements TBase, Serializable {
  /**
   * These ids, 1 and 2, are what read matches in its switch, so the writer and the reader must
   * agree on them.
   */
  public static final TField deviceField    = new TField("device", TType.STRUCT, (short)1);
  public static final TField servicesField = new TField("services", TType.LIST, (short)2);

  public Device device;
  public List services;
  public DeviceServices() {}
  public DeviceServices(Device device, List services) {
    this();
    this.device = device;
    this.services = services;
  }

  // Reads this struct from the protocol.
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
      // Fields are matched by id, not by order, so they may arrive in any order; an unknown id or
      // an unexpected type is skipped with TProtocolUtil.a, so neither one fails the read.
      switch (__field.id)
      {
        case 1:
          // Type 12 is TType.STRUCT. Any other type under id 1 is skipped, and device keeps its
          // earlier value.
          if (__field.type == (byte)12) {
              this.device = new Device();
              this.device.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 2:
          // Type 15 is TType.LIST. The list header gives the element count, and each element is
          // read as a whole Description struct; for example, a header count of 3 reads three
          // structs in stream order.
          if (__field.type == (byte)15) {
            TList list = iprot.readListBegin();

            // Reading replaces any earlier list rather than appending to it. A count of zero gives
            // an empty list, not null.
            this.services = new ArrayList(list.size);
            for (int i = 0; i < list.size; ++i)
            {
              Description elem;
              elem = new Description();
              elem.read(iprot);
              this.services.add(elem);
            }
            iprot.readListEnd();
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, __field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    validate();
  }

  // Writes this struct to the protocol.
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(new TStruct("DeviceServices"));
    if (this.device != null) {
      oprot.writeFieldBegin(deviceField);
      this.device.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.services != null) {
      oprot.writeFieldBegin(servicesField);
      // The header declares STRUCT elements and the current size. Each element is cast to
      // Description, so any other object in the list makes the write fail with ClassCastException.
      oprot.writeListBegin(new TList(TType.STRUCT, this.services.size()));
      for (java.util.Iterator iter = this.services.iterator(); iter.hasNext();)
      {
        Description service = (Description)iter.next();
        service.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() {
  }
  /**
   * Each field must be null on both sides, or present on both and equal. For example, a device
   * that is null here but set on that returns false before services are compared.
   */
  public boolean isEqualTo(DeviceServices that) {
    if (that == null)
      return false;

    boolean this_present_device = this.device != null;
    boolean that_present_device = that.device != null;
    if (this_present_device || that_present_device) {
      if (!(this_present_device && that_present_device))
        return false;
      // Devices compare through Device.isEqualTo, while services compare with List.equals, element
      // by element in order.
      if (!this.device.isEqualTo(that.device))
        return false;
    }
    boolean this_present_services = this.services != null;
    boolean that_present_services = that.services != null;
    if (this_present_services || that_present_services) {
      if (!(this_present_services && that_present_services))
        return false;
      if (!this.services.equals(that.services))
        return false;
    }
    return true;
  }
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();
    boolean present_device = this.device != null;
    // A presence flag goes in before each value, so a null field and a present one give different
    // hashes.
    builder.append(present_device);
    if (present_device)
      builder.append(device);
    boolean present_services = this.services != null;
    builder.append(present_services);
    if (present_services)
      builder.append(services);
    return builder.toHashCode();
  }
  /**
   * Delegates to isEqualTo, and any object that is not a DeviceServices gives false.
   */
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof DeviceServices)
      return this.isEqualTo((DeviceServices)that);
    return false;
  }

  public String toString() {
    StringBuffer ret = new StringBuffer("DeviceServices(");
    ret.append("device:");
    if (this.device == null) {
      ret.append("null");
    } else {
      ret.append(this.device);
    }
    ret.append(", ");
    ret.append("services:");
    if (this.services == null) {
      ret.append("null");
    } else {
      ret.append(this.services);
    }
    ret.append(")");
    return ret.toString();
  }
  public Device getDevice() {
    return this.device;
  }

  public void setDevice(Device device) {
    this.device = device;
  }

  /**
   * Returns the stored list itself, so changes made through it change this object.
   */
  public List getServices() {
    return this.services;
  }

  /**
   * Creates the list on first use, so adding works after the no-arg constructor; for example, two
   * calls on a new object leave a list of two elements.
   */
  public void addService(Description candidate) {
    if (this.services == null) {
      this.services = new ArrayList();
    }
    this.services.add(candidate);
  }

}
