/*
 * Wraps an integer code as a Thrift enum value, with shared constant instances for the codes 0
 * through 8. getValue returns the code given at construction, and the public constructor also
 * allows instances for other codes. equals is inherited from Object, so only the same instance
 * compares equal; two separate objects built with the same code do not.
 */
package app.discovery2;

import org.apache.thrift.TEnum;

import java.io.Serializable;

public class ServiceKind implements TEnum, Serializable {
  public final int value;
  public ServiceKind(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * Each constant is one shared instance, and the later alias points at the VALUE_8 object itself,
   * so both names compare equal by identity.
   */
  public static final ServiceKind VALUE_0 = new ServiceKind(0);
  public static final ServiceKind VALUE_1 = new ServiceKind(1);
  public static final ServiceKind VALUE_2 = new ServiceKind(2);
  public static final ServiceKind VALUE_3 = new ServiceKind(3);
  public static final ServiceKind VALUE_4 = new ServiceKind(4);
  public static final ServiceKind VALUE_5 = new ServiceKind(5);
  public static final ServiceKind VALUE_6 = new ServiceKind(6);
  public static final ServiceKind VALUE_7 = new ServiceKind(7);
  public static final ServiceKind VALUE_8 = new ServiceKind(8);
  /** The kind of a cast display device. */
  public static final ServiceKind WHISPER_CAST_DISPLAY = VALUE_8;
}
