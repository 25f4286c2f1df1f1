/*
 * Pairs a Device and a service Description with a list of channel id strings, and moves them
 * through the Thrift wire format. write emits only the non-null fields under ids 1 to 3, with
 * channelIds sent as a list of strings. read loops over field headers until the stop marker and
 * fills fields by id. fieldsEqual, hashCode and toString all apply one rule: a field matches only
 * when both sides are null, or both are set and equal.
 */
package app.discovery2;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import thrift.TBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServiceEndpointData implements TBase, Serializable
{
  public Device device;
  /**
   * This raw List must hold only Strings. write casts each element and throws ClassCastException
   * on anything else.
   */
  public List channelIds;
  public Description serviceDescription;
  public ServiceEndpointData()
  {
  }

  /**
   * The given references are stored as they are, so later changes to the caller's list are seen by
   * this object and by write.
   */
  public ServiceEndpointData(Device device, Description serviceDescription, List channelIds)
  {
    this();
    this.device = device;
    this.serviceDescription = serviceDescription;
    this.channelIds = channelIds;
  }

  public static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
  public static final TField SERVICE_DESCRIPTION_FIELD_DESC = new TField("serviceDescription", TType.STRUCT, (short) 2);
  public static final TField CHANNEL_IDS_FIELD_DESC = new TField("channelIds", TType.LIST, (short) 3);

  /** for write("ServiceEndpointData") */
  @Override
  public void write(TProtocol outp) throws TException
  {
    validate();
    outp.writeStructBegin(new TStruct("ServiceEndpointData"));// write struct begin
    // Null fields are omitted. A non-null but empty channelIds is still written as a zero-length
    // list, which read restores as an empty ArrayList, so empty and null stay distinguishable.
    if (device != null)
    {
      outp.writeFieldBegin(DEVICE_FIELD_DESC);// write field header
      device.write(outp);
      outp.writeFieldEnd();
    }
    if (serviceDescription != null)
    {
      outp.writeFieldBegin(SERVICE_DESCRIPTION_FIELD_DESC);// write field header
      serviceDescription.write(outp);
      outp.writeFieldEnd();
    }
    if (channelIds != null)
    {
      outp.writeFieldBegin(CHANNEL_IDS_FIELD_DESC);// write field header
      // The list header carries the element type and count ahead of the elements. The count comes
      // from size() at this moment, so the list must not change while it is being written.
      outp.writeListBegin(new TList(
        TType.STRING, channelIds.size()));
      for (Iterator _iter0 = channelIds.iterator(); _iter0.hasNext();)
      {
        String _iter1 = (String)_iter0.next();
        outp.writeString(_iter1);
      }
      outp.writeListEnd();
      outp.writeFieldEnd();
    }
    outp.writeFieldStop();// write field stop
    outp.writeStructEnd();// write struct end
  }

  /** for read("ServiceEndpointData") */
  @Override
  public void read(TProtocol inp) throws TException
  {
    inp.readStructBegin();
    // Fields absent from the input keep their earlier values, because nothing is cleared before
    // reading.
    while (true) {
      TField schemeField = inp.readFieldBegin();
      if (schemeField.type == (byte) 0) { // check if struct end is reached
        break;
      }

      switch (schemeField.id) {
        case 1:
          if (schemeField.type == (byte) 12) {
            device = new Device();
            device.read(inp);
          } else
            TProtocolUtil.skip(inp, schemeField.type);
          break;

        case 2:
          if (schemeField.type == (byte) 12) {
            serviceDescription = new Description();
            serviceDescription.read(inp);
          } else
            TProtocolUtil.skip(inp, schemeField.type);
          break;

        case 3:
          // Only a list-typed field is decoded. Any other wire type under id 3 is skipped, and
          // channelIds keeps its prior value.
          if (schemeField.type == (byte) 15) {
            TList _list0 = inp.readListBegin();
            // The list is preallocated from the header's count, and exactly that many strings are
            // read. For example, a header of size 2 followed by "a" and "b" yields [a, b]. A
            // received list replaces the old one rather than appending to it.
            channelIds = new ArrayList(_list0.size);
            for (int _i0 = 0; _i0 < _list0.size; ++_i0) {
              String _elem1;
              _elem1 = inp.readString();
              channelIds.add(_elem1);
            }
            inp.readListEnd();
          } else
            TProtocolUtil.skip(inp, schemeField.type);
          break;

        // Unknown ids are skipped whole, so input with extra fields still parses.
        default:
          TProtocolUtil.skip(inp, schemeField.type);
      }
      inp.readFieldEnd();
    }
    inp.readStructEnd();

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
        // Devices compare through isEqualTo and descriptions through matches. channelIds uses
        // List.equals, which is element-wise and order-sensitive: [a, b] and [b, a] are unequal.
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

  public int hashCode()
  {
    // A presence flag is appended before each value, in the same field order as fieldsEqual, so a
    // null field and a set one contribute differently.
    HashCodeBuilder _b = new HashCodeBuilder();
    boolean device_present = device != null;
    _b.append(device_present);
    if (device_present)
      _b.append(device);
    boolean serviceDescription_present = serviceDescription != null;
    _b.append(serviceDescription_present);
    if (serviceDescription_present)
      _b.append(serviceDescription);
    boolean channelIds_present = channelIds != null;
    _b.append(channelIds_present);
    if (channelIds_present)
      _b.append(channelIds);
    return _b.toHashCode();
  }

  /** for toString() */
  public String toString()
  {
    // With only channelIds set, to an ArrayList of "a" and "b", this gives
    // ServiceEndpointData(device:null, serviceDescription:null, channelIds:[a, b]).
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
