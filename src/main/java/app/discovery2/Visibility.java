/*
 * Defines the Visibility codes as shared integer-valued constants, and findByName turns a
 * constant's exact name back into its instance.
 */
package app.discovery2;

import org.apache.thrift.TEnum;

import java.io.Serializable;

@SuppressWarnings("all") public class Visibility implements TEnum, Serializable {

  public static final Visibility ALL = new Visibility(0);
  public static final Visibility HIDDEN = new Visibility(1);
  public static final Visibility LOCAL = new Visibility(2);
  public static final Visibility GUEST = new Visibility(8);
  public static final Visibility FAMILY = new Visibility(16);
  public static final Visibility ACCOUNT = new Visibility(32);
  public static final Visibility AMAZON = new Visibility(64);
  public static final Visibility APPLICATION = new Visibility(128);


  public final int value;

  /**
   * The constructor is public, so any int can be wrapped. Such an instance is not == to a
   * constant, and equals is not overridden, so compare with getValue().
   */
  public Visibility(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }

  /**
   * Name matching is exact and case-sensitive. A null or unknown name gives null, so callers must
   * check the result.
   */
  public static Visibility findByName(String name) {
    if ("ALL".equals(name)) {
      return ALL;
    }
    if ("HIDDEN".equals(name)) {
      return HIDDEN;
    }
    if ("LOCAL".equals(name)) {
      return LOCAL;
    }
    if ("GUEST".equals(name)) {
      return GUEST;
    }
    if ("FAMILY".equals(name)) {
      return FAMILY;
    }
    if ("ACCOUNT".equals(name)) {
      return ACCOUNT;
    }
    if ("AMAZON".equals(name)) {
      return AMAZON;
    }
    if ("APPLICATION".equals(name)) {
      return APPLICATION;
    }
    return null;
  }
}
