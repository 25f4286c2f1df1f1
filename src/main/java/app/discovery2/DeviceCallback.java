/*
 * Pairs a Device with a Description of the service to call back, plus an optional channel id and
 * connection string, and serializes them as one Thrift struct. write nests the device and
 * description by calling their own write methods, and read rebuilds them as fresh Device and
 * Description objects. Every field counts as present only when non-null. The copy constructor,
 * isEqualTo, hashCode and toString follow that same rule, with the nested values handled by their
 * classes' copy constructors and comparison methods.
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

public class DeviceCallback implements TBase, Serializable
{
  public static final TField DEVICE_FIELD = new TField("device", TType.STRUCT, (short)1);
  public static final TField CALLBACK_SERVICE_FIELD = new TField("callbackService", TType.STRUCT, (short)2);
  public static final TField COMM_CHANNEL_ID_FIELD = new TField("commChannelId", TType.STRING, (short)3);
  public static final TField CONN_INFO_FIELD = new TField("connInfo", TType.STRING, (short)4);
  
  public Device device;
  public Description callbackService;
  public String commChannelId;
  public String connInfo;
  
  public DeviceCallback() {}
  
  /**
   * Fields 3 and 4 stay null, so write leaves them out until they are assigned.
   */
  public DeviceCallback(Device device, Description callbackService)
  {
    this();
    this.device = device;
    this.callbackService = callbackService;
  }
  
  @Override
  public void write(TProtocol protocol)
    throws TException
  {
    // validate runs before the header is written, so a check added there stops output early.
    validate();
    
    protocol.writeStructBegin(new TStruct("DeviceCallback"));
    // Each field is written only when non-null; a callback with every field null still produces a
    // valid struct holding just the stop marker.
    if (this.device != null)
    {
      protocol.writeFieldBegin(DEVICE_FIELD);
      this.device.write(protocol);
      protocol.writeFieldEnd();
    }
    if (this.callbackService != null)
    {
      protocol.writeFieldBegin(CALLBACK_SERVICE_FIELD);
      this.callbackService.write(protocol);
      protocol.writeFieldEnd();
    }
    // commChannelId and connInfo go out as plain strings under ids 3 and 4.
    if (this.commChannelId != null) {
      if (this.commChannelId != null)
      {
        protocol.writeFieldBegin(COMM_CHANNEL_ID_FIELD);
        protocol.writeString(this.commChannelId);
        protocol.writeFieldEnd();
      }
    }
    if (this.connInfo != null) {
      if (this.connInfo != null)
      {
        protocol.writeFieldBegin(CONN_INFO_FIELD);
        protocol.writeString(this.connInfo);
        protocol.writeFieldEnd();
      }
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
  
  @Override
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    for (;;)
    {
      TField field = protocol.readFieldBegin();
      // field type 0 marks the end of the struct
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id)
      {
      case 1: 
        if (field.type == TType.STRUCT)
        {
          // Device.read consumes the whole nested struct up to its own stop marker, leaving the
          // stream at this struct's next field header.
          this.device = new Device();
          this.device.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 2: 
        if (field.type == TType.STRUCT)
        {
          // A new Description is created for each read rather than reusing an earlier one.
          this.callbackService = new Description();
          this.callbackService.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 3: 
        if (field.type == TType.STRING) {
          this.commChannelId = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 4: 
        if (field.type == TType.STRING) {
          this.connInfo = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      default: 
        // Unknown ids are skipped by their type so extra fields do not break the loop.
        TProtocolUtil.skip(protocol, field.type);
      }
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
    // validate runs after the struct end, once all four fields are filled in.
    validate();
  }
  
  /**
   * The device is copied through Device's copy constructor, which builds its own flag array and
   * route map, and callbackService through Description's copy constructor. The strings are shared
   * because they are immutable, and any field null in other stays null here.
   */
  public DeviceCallback(DeviceCallback other)
  {
    if (other.device != null) {
      this.device = new Device(other.device);
    }
    if (other.callbackService != null) {
      this.callbackService = new Description(other.callbackService);
    }
    if (other.commChannelId != null) {
      this.commChannelId = other.commChannelId;
    }
    if (other.connInfo != null) {
      this.connInfo = other.connInfo;
    }
  }
  
  public DeviceCallback copy()
  {
    return new DeviceCallback(this);
  }
  
  /**
   * A field present on only one side makes the callbacks unequal. device is compared with
   * Device.isEqualTo, callbackService with Description.matches, and the two strings with equals.
   */
  public boolean isEqualTo(DeviceCallback other)
  {
    if (other == null) {
      return false;
    }
    boolean thisPresent = this.device != null;
    boolean thatPresent = other.device != null;
    if ((thisPresent) || (thatPresent))
    {
      if (!thisPresent || !thatPresent) {
        return false;
      }
      if (!this.device.isEqualTo(other.device)) {
        return false;
      }
    }
    thisPresent = this.callbackService != null;
    thatPresent = other.callbackService != null;
    if ((thisPresent) || (thatPresent))
    {
      if (!thisPresent || !thatPresent) {
        return false;
      }
      if (!this.callbackService.matches(other.callbackService)) {
        return false;
      }
    }
    thisPresent = this.commChannelId != null;
    thatPresent = other.commChannelId != null;
    if ((thisPresent) || (thatPresent))
    {
      if (!thisPresent || !thatPresent) {
        return false;
      }
      if (!this.commChannelId.equals(other.commChannelId)) {
        return false;
      }
    }
    thisPresent = this.connInfo != null;
    thatPresent = other.connInfo != null;
    if ((thisPresent) || (thatPresent))
    {
      if (!thisPresent || !thatPresent) {
        return false;
      }
      if (!this.connInfo.equals(other.connInfo)) {
        return false;
      }
    }
    return true;
  }
  
  @Override
  public int hashCode()
  {
    // Appends a presence boolean for each of the four fields in id order, followed by the value
    // when present, mirroring isEqualTo's presence checks.
    HashCodeBuilder builder = new HashCodeBuilder();
    
    boolean present = this.device != null;
    builder.append(present);
    if (present) {
      builder.append(this.device);
    }
    present = this.callbackService != null;
    builder.append(present);
    if (present) {
      builder.append(this.callbackService);
    }
    present = this.commChannelId != null;
    builder.append(present);
    if (present) {
      builder.append(this.commChannelId);
    }
    present = this.connInfo != null;
    builder.append(present);
    if (present) {
      builder.append(this.connInfo);
    }
    return builder.toHashCode();
  }
  
  public Device getDevice()
  {
    return this.device;
  }
  
  public void setDevice(Device device)
  {
    this.device = device;
  }
  
  public Description getCallbackService()
  {
    return this.callbackService;
  }
  
  public String getCommChannelId()
  {
    return this.commChannelId;
  }
  
  public void setCommChannelId(String commChannelId)
  {
    this.commChannelId = commChannelId;
  }
  
  public String getConnInfo()
  {
    return this.connInfo;
  }
  
  @Override
  public boolean equals(Object that)
  {
    if (that == null) {
      return false;
    }
    // Only another DeviceCallback can compare equal; every other type gives false.
    if ((that instanceof DeviceCallback)) {
      return isEqualTo((DeviceCallback)that);
    }
    return false;
  }
  
  @Override
  public String toString()
  {
    // device and callbackService are always printed, shown as null when missing, while
    // commChannelId and connInfo appear only when non-null. An empty callback prints
    // DeviceCallback(device:null, callbackService:null).
    StringBuffer buffer = new StringBuffer("DeviceCallback(");
    buffer.append("device:");
    if (this.device == null) {
      buffer.append("null");
    } else {
      buffer.append(this.device);
    }
    buffer.append(", ");
    buffer.append("callbackService:");
    if (this.callbackService == null) {
      buffer.append("null");
    } else {
      buffer.append(this.callbackService);
    }
    if (this.commChannelId != null)
    {
      buffer.append(", ");
      buffer.append("commChannelId:");
      if (this.commChannelId == null) {
        buffer.append("null");
      } else {
        buffer.append(this.commChannelId);
      }
    }
    if (this.connInfo != null)
    {
      buffer.append(", ");
      buffer.append("connInfo:");
      if (this.connInfo == null) {
        buffer.append("null");
      } else {
        buffer.append(this.connInfo);
      }
    }
    buffer.append(")");
    return buffer.toString();
  }
  
  /**
   * Performs no checks; write and read both call it, so a rule added here guards both directions.
   */
  public void validate() {}
}
