package app.discovery2;

import org.apache.thrift.TEnum;

import java.io.Serializable;

/**
 * Flags of a service's description, as bits: TYPE_ONE is 1 and BRIDGE, a service reached through
 * a bridge, is 2.
 */
public class ChannelType implements TEnum, Serializable {

  public static final ChannelType TYPE_ONE = new ChannelType(1);
  public static final ChannelType BRIDGE = new ChannelType(2);

  public final int value;

  public ChannelType(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }

  /**
   * Matches only the exact, case-sensitive names of the two constants. Any other name, including
   * null, returns null.
   */
  public static ChannelType findByName(String name) {
    if ("TYPE_ONE".equals(name)) {
      return TYPE_ONE;
    }
    if ("BRIDGE".equals(name)) {
      return BRIDGE;
    }
    return null;
  }
}
