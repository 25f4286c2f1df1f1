package app.discovery2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A struct that pairs a Device with the list of Description entries it offers; it reads and writes
 * itself field by field under the ids declared below.
 */
public class DeviceServices implements o6.d_2, Serializable {
  public static final p6.d_2 deviceField    = new p6.d_2("device", (byte)12, (short)1);
  public static final p6.d_2 servicesField = new p6.d_2("services", (byte)15, (short)2);

  public Device device;
  public List services;
  public DeviceServices() {}
  public DeviceServices(Device device, List services) {
    this();
    this.device = device;
    this.services = services;
  }

  // Reads this struct from the protocol.
  public void b(p6.i_2 iprot) throws o6.h_2
  {
    p6.d_2 __field;
    // The read loop keeps taking field headers until one has type 0, which marks the end of the
    // struct.
    iprot.t();
    while (true)
    {
      __field = iprot.f();
      if (__field.b == 0) { 
        break;
      }
      // Fields are matched by id, not by order, so they may arrive in any order; an unknown id or
      // an unexpected type is skipped with p6.l_2.a, so neither one fails the read.
      switch (__field.c)
      {
        case 1:
          if (__field.b == (byte)12) {
              this.device = new Device();
              this.device.b(iprot);
          } else { 
            p6.l_2.a(iprot, __field.b);
          }
          break;
        case 2:
          if (__field.b == (byte)15) {
            p6.f_2 list = iprot.k();

            // The list is presized to the count sent on the wire; an empty list still gives a
            // non-null, empty services.
            this.services = new ArrayList(list.b);
            for (int i = 0; i < list.b; ++i)
            {
              Description elem;
              elem = new Description();
              elem.b(iprot);
              this.services.add(elem);
            }
            iprot.l();
          } else { 
            p6.l_2.a(iprot, __field.b);
          }
          break;
        default:
          p6.l_2.a(iprot, __field.b);
          break;
      }
      // Each field, whether it was handled or skipped, has its own end-of-field call before the
      // next header is read.
      iprot.g();
    }
    iprot.u();
    validate();
  }

  // Writes this struct to the protocol.
  public void a(p6.i_2 oprot) throws o6.h_2 {
    validate();

    oprot.K(new p6.n_2("DeviceServices"));
    // A null field is left out of the output entirely, so a reader sees it as absent and leaves
    // its own field null.
    if (this.device != null) {
      oprot.x(deviceField);
      this.device.a(oprot);
      oprot.y();
    }
    if (this.services != null) {
      oprot.x(servicesField);
      // Elements are written with type 12, which matches the element type that read expects for
      // each Description.
      oprot.D(new p6.f_2((byte)12, this.services.size()));
      for (java.util.Iterator iter = this.services.iterator(); iter.hasNext();)
      {
        Description service = (Description)iter.next();
        service.a(oprot);
      }
      oprot.E();
      oprot.y();
    }
    oprot.z();
    oprot.L();
  }

  public void validate() {
  }
  public boolean isEqualTo(DeviceServices that) {
    if (that == null)
      return false;

    boolean this_present_device = this.device != null;
    boolean that_present_device = that.device != null;
    // Both fields null counts as equal; one null and one set does not.
    if (this_present_device || that_present_device) {
      if (!(this_present_device && that_present_device))
        return false;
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
    o6.a_2 builder = new o6.a_2();
    boolean present_device = this.device != null;
    builder.i(present_device);
    if (present_device)
      builder.g(device);
    boolean present_services = this.services != null;
    builder.i(present_services);
    if (present_services)
      builder.g(services);
    return builder.s();
  }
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

  public List getServices() {
    return this.services;
  }

  /**
   * Creates the list on first use, so calling it on an object whose services is null works.
   */
  public void addService(Description candidate) {
    if (this.services == null) {
      this.services = new ArrayList();
    }
    this.services.add(candidate);
  }

}
