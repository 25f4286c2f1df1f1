package app.discovery2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Struct with three optional fields; a null field is left out when written and stays null when
 * absent on read.
 */
public class ServiceEndpointData implements o6.d_2, Serializable
{
  public Device device;
  public List channelIds;
  public Description serviceDescription;
  public ServiceEndpointData()
  {
  }

  public ServiceEndpointData(Device device, Description serviceDescription, List channelIds)
  {
    this();
    this.device = device;
    this.serviceDescription = serviceDescription;
    this.channelIds = channelIds;
  }

  /**
   * The field ids 1, 2 and 3 and the type bytes are what the reader switches on, so changing
   * either breaks data already written.
   */
  public static final p6.d_2 DEVICE_FIELD_DESC = new p6.d_2("device", (byte) 12, (short) 1);
  public static final p6.d_2 SERVICE_DESCRIPTION_FIELD_DESC = new p6.d_2("serviceDescription", (byte) 12, (short) 2);
  public static final p6.d_2 CHANNEL_IDS_FIELD_DESC = new p6.d_2("channelIds", (byte) 15, (short) 3);

  /** for write("ServiceEndpointData") */
  @Override
  public void a(p6.i_2 outp) throws o6.h_2
  {
    // validate() is empty, so no field is required and an all-null instance writes as just the
    // field stop.
    validate();
    outp.K(new p6.n_2("ServiceEndpointData"));// write struct begin
    if (device != null)
    {
      outp.x(DEVICE_FIELD_DESC);// write field header
      device.a(outp);
      outp.y();
    }
    if (serviceDescription != null)
    {
      outp.x(SERVICE_DESCRIPTION_FIELD_DESC);// write field header
      serviceDescription.a(outp);
      outp.y();
    }
    if (channelIds != null)
    {
      outp.x(CHANNEL_IDS_FIELD_DESC);// write field header
      // The list header carries the element type byte and the count taken from size() here, so the
      // list must not change while it is written.
      outp.D(new p6.f_2(
        (byte) 11, channelIds.size()));
      for (Iterator _iter0 = channelIds.iterator(); _iter0.hasNext();)
      {
        // Every element is cast to String, so a non-String element in channelIds throws
        // ClassCastException during write.
        String _iter1 = (String)_iter0.next();
        outp.J(_iter1);
      }
      outp.E();
      outp.y();
    }
    outp.z();// write field stop
    outp.L();// write struct end
  }

  /** for read("ServiceEndpointData") */
  @Override
  public void b(p6.i_2 inp) throws o6.h_2
  {
    inp.t();
    while (true) {
      p6.d_2 schemeField = inp.f();
      // A type byte of 0 marks the field stop, so the loop ends on it whatever the field id.
      if (schemeField.b == (byte) 0) { // check if struct end is reached
        break;
      }

      switch (schemeField.c) {
        case 1:
          if (schemeField.b == (byte) 12) {
            device = new Device();
            device.b(inp);
          } else
            p6.l_2.a(inp, schemeField.b);
          break;

        case 2:
          if (schemeField.b == (byte) 12) {
            serviceDescription = new Description();
            serviceDescription.b(inp);
          } else
            p6.l_2.a(inp, schemeField.b);
          break;

        case 3:
          if (schemeField.b == (byte) 15) {
            p6.f_2 _list0 = inp.k();
            // The capacity comes from the count in the stream; the loop reads exactly that many
            // strings.
            channelIds = new ArrayList(_list0.b);
            for (int _i0 = 0; _i0 < _list0.b; ++_i0) {
              String _elem1;
              _elem1 = inp.s();
              channelIds.add(_elem1);
            }
            inp.l();
          } else
            p6.l_2.a(inp, schemeField.b);
          break;

        // Unknown field ids are skipped, so data with extra fields still reads.
        default:
          p6.l_2.a(inp, schemeField.b);
      }
      inp.g();
    }
    inp.u();

    validate();
  }

  /** check fields equality */
  public boolean fieldsEqual(ServiceEndpointData other)
  {
    if (other == null)
      return false;
    // device
    boolean device_this_present = this.device != null;
    boolean device_other_present = other.device != null;
    if (device_this_present || device_other_present) {
      if (device_this_present && device_other_present) {
        if (!this.device.isEqualTo(other.device))
          return false;
      } else {
        // only one side has the field
        return false;
      }
    }
    // serviceDescription
    boolean serviceDescription_this_present = this.serviceDescription != null;
    boolean serviceDescription_other_present = other.serviceDescription != null;
    if (serviceDescription_this_present || serviceDescription_other_present) {
      if (serviceDescription_this_present && serviceDescription_other_present) {
        if (!this.serviceDescription.matches(other.serviceDescription))
          return false;
      } else {
        // only one side has the field
        return false;
      }
    }
    // channelIds
    boolean channelIds_this_present = this.channelIds != null;
    boolean channelIds_other_present = other.channelIds != null;
    if (channelIds_this_present || channelIds_other_present) {
      if (channelIds_this_present && channelIds_other_present) {
        if (!this.channelIds.equals(other.channelIds))
          return false;
      } else {
        // only one side has the field
        return false;
      }
    }
    return true;
  }

  public Device getDevice() {
  	return this.device;
  }

  public void validate()
  {
  }

  public boolean equals(Object other)
  {
    if (other == null)
      return false;
    else if (other instanceof ServiceEndpointData)
      return fieldsEqual((ServiceEndpointData) other);
    else
      return false;
  }

  /**
   * Each presence flag is mixed in before its value, so fields that are null hash differently from
   * fields that are set.
   */
  public int hashCode()
  {
    o6.a_2 _b = new o6.a_2();
    boolean device_present = device != null;
    _b.i(device_present);
    if (device_present)
      _b.g(device);
    boolean serviceDescription_present = serviceDescription != null;
    _b.i(serviceDescription_present);
    if (serviceDescription_present)
      _b.g(serviceDescription);
    boolean channelIds_present = channelIds != null;
    _b.i(channelIds_present);
    if (channelIds_present)
      _b.g(channelIds);
    return _b.s();
  }

  /** for toString() */
  public String toString()
  {
    StringBuffer _sb = new StringBuffer("ServiceEndpointData(");
    _sb.append("device:");
    if (this.device == null)
      _sb.append("null");
    else
      _sb.append(this.device);
    _sb.append(", ");
    _sb.append("serviceDescription:");
    if (this.serviceDescription == null)
      _sb.append("null");
    else
      _sb.append(this.serviceDescription);
    _sb.append(", ");
    _sb.append("channelIds:");
    if (this.channelIds == null)
      _sb.append("null");
    else
      _sb.append(this.channelIds);
    _sb.append(")");
    return _sb.toString();
  }
}
