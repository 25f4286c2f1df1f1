/*
 * Defines the named integer codes of EncryptionType as shared constants, and findByName maps a
 * constant's exact name back to its instance.
 */
package app.discovery2;

import org.apache.thrift.TEnum;

import java.io.Serializable;

@SuppressWarnings("all") public class EncryptionType implements TEnum, Serializable {

  public static final EncryptionType NO_ENCRYPTION = new EncryptionType(0);
  public static final EncryptionType EXTERNAL_ENCRYPTION = new EncryptionType(1);
  public static final EncryptionType SERVICE_ENCRYPTION = new EncryptionType(2);
  public static final EncryptionType INTERNAL_ENCRYPTION = new EncryptionType(4);
  public static final EncryptionType AUTHENTICATED = new EncryptionType(8);
  public static final EncryptionType AUTHENTICATED_EXTERNAL_ENCRYPTION = new EncryptionType(9);


  public final int value;

  /**
   * The constructor is public, so any int can be wrapped. Such an instance is a different object
   * from the constants, and because equals is not overridden, compare getValue() results instead
   * of references.
   */
  public EncryptionType(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }

  /**
   * Matching is exact and case-sensitive, and an unknown name or null returns null.
   */
  public static EncryptionType findByName(String name) {
    if ("NO_ENCRYPTION".equals(name)) {
      return NO_ENCRYPTION;
    }
    if ("EXTERNAL_ENCRYPTION".equals(name)) {
      return EXTERNAL_ENCRYPTION;
    }
    if ("SERVICE_ENCRYPTION".equals(name)) {
      return SERVICE_ENCRYPTION;
    }
    if ("INTERNAL_ENCRYPTION".equals(name)) {
      return INTERNAL_ENCRYPTION;
    }
    if ("AUTHENTICATED".equals(name)) {
      return AUTHENTICATED;
    }
    if ("AUTHENTICATED_EXTERNAL_ENCRYPTION".equals(name)) {
      return AUTHENTICATED_EXTERNAL_ENCRYPTION;
    }
    return null;
  }
}
