package app.discovery2;

import java.io.Serializable;

/**
 * Pairs a Device with the Description to call back. The ids 1 to 4 and their wire types are the
 * contract with peers.
 */
public class DeviceCallback implements o6.d_2, Serializable
{
  public static final p6.d_2 DEVICE_FIELD = new p6.d_2("device", (byte)12, (short)1);
  public static final p6.d_2 CALLBACK_SERVICE_FIELD = new p6.d_2("callbackService", (byte)12, (short)2);
  public static final p6.d_2 COMM_CHANNEL_ID_FIELD = new p6.d_2("commChannelId", (byte)11, (short)3);
  public static final p6.d_2 CONN_INFO_FIELD = new p6.d_2("connInfo", (byte)11, (short)4);
  
  public Device device;
  public Description callbackService;
  public String commChannelId;
  public String connInfo;
  
  public DeviceCallback() {}
  
  public DeviceCallback(Device device, Description callbackService)
  {
    this();
    this.device = device;
    this.callbackService = callbackService;
  }
  
  @Override
  public void a(p6.i_2 protocol)
    throws o6.h_2
  {
    validate();
    
    protocol.K(new p6.n_2("DeviceCallback"));
    // Device and callbackService are optional on the wire; a null one is left out, not written as
    // empty.
    if (this.device != null)
    {
      protocol.x(DEVICE_FIELD);
      this.device.a(protocol);
      protocol.y();
    }
    if (this.callbackService != null)
    {
      protocol.x(CALLBACK_SERVICE_FIELD);
      this.callbackService.a(protocol);
      protocol.y();
    }
    if (this.commChannelId != null) {
      if (this.commChannelId != null)
      {
        protocol.x(COMM_CHANNEL_ID_FIELD);
        protocol.J(this.commChannelId);
        protocol.y();
      }
    }
    if (this.connInfo != null) {
      if (this.connInfo != null)
      {
        protocol.x(CONN_INFO_FIELD);
        protocol.J(this.connInfo);
        protocol.y();
      }
    }
    protocol.z();
    protocol.L();
  }
  
  @Override
  public void b(p6.i_2 protocol)
    throws o6.h_2
  {
    protocol.t();
    for (;;)
    {
      p6.d_2 field = protocol.f();
      // field type 0 marks the end of the struct
      if (field.b == 0) {
        break;
      }
      switch (field.c)
      {
      case 1: 
        if (field.b == 12)
        {
          // Nested structs are always rebuilt from the stream, replacing earlier instances. Fields
          // that are absent keep their old values.
          this.device = new Device();
          this.device.b(protocol);
        }
        else
        {
          p6.l_2.a(protocol, field.b);
        }
        break;
      case 2: 
        if (field.b == 12)
        {
          this.callbackService = new Description();
          this.callbackService.b(protocol);
        }
        else
        {
          p6.l_2.a(protocol, field.b);
        }
        break;
      case 3: 
        if (field.b == 11) {
          this.commChannelId = protocol.s();
        } else {
          p6.l_2.a(protocol, field.b);
        }
        break;
      case 4: 
        if (field.b == 11) {
          this.connInfo = protocol.s();
        } else {
          p6.l_2.a(protocol, field.b);
        }
        break;
      default: 
        p6.l_2.a(protocol, field.b);
      }
      protocol.g();
    }
    protocol.u();
    validate();
  }
  
  /**
   * Deep-copies device and callbackService so the copy can change without touching the source.
   * Strings are shared.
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
  
  public boolean isEqualTo(DeviceCallback other)
  {
    if (other == null) {
      return false;
    }
    // Two null sides count as equal; if only one side is null, they are unequal. Nested structs
    // are compared with isEqualTo.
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
      if (!this.callbackService.isEqualTo(other.callbackService)) {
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
    o6.a_2 builder = new o6.a_2();
    
    // A presence flag comes before each value, the same rule as isEqualTo, so equal objects hash
    // the same.
    boolean present = this.device != null;
    builder.i(present);
    if (present) {
      builder.g(this.device);
    }
    present = this.callbackService != null;
    builder.i(present);
    if (present) {
      builder.g(this.callbackService);
    }
    present = this.commChannelId != null;
    builder.i(present);
    if (present) {
      builder.g(this.commChannelId);
    }
    present = this.connInfo != null;
    builder.i(present);
    if (present) {
      builder.g(this.connInfo);
    }
    return builder.s();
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
    if ((that instanceof DeviceCallback)) {
      return isEqualTo((DeviceCallback)that);
    }
    return false;
  }
  
  @Override
  public String toString()
  {
    StringBuffer buffer = new StringBuffer("DeviceCallback(");
    // device and callbackService are always printed, as null if absent; the two strings appear
    // only when non-null.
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
  
  public void validate() {}
}
