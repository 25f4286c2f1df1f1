package app.platform;

import java.util.Set;

/**
 * Provides a stored map of key-values for use by the app, with listeners for value changes.
 */
public interface SettingsStore {

  /**
   * Gets the value stored for the given key, or the default value if none is set.
   *
   * @param scope the scope
   * @param key the key of value you want to read
   * @param defaultValue the default value
   * @param listener notified when the value changes
   * @return the value
   */
  String getValue(SettingsStore.Scope scope, String key, String defaultValue, SettingsStore.Listener listener);

  /**
   * Subscribes for changes of the value stored for the given key.
   *
   * @param scope the scope
   * @param key the key
   * @param listener notified when the value changes
   */
  void subscribe(SettingsStore.Scope scope, String key, SettingsStore.Listener listener);

  /**
   * Retrieves all keys that match a certain prefix.
   *
   * @param prefix the prefix
   * @return the matching keys
   */
  Set<String> getKeys(String prefix);

  /** Requests value change notification. */
  public interface Listener {}

  /** Scopes of a stored value. */
  public enum Scope {
    /**
     * Value stored for this app only.
     */
    AppLocal,
    /**
     * Value shared across the whole device.
     */
    DeviceGlobal,
    /**
     * Scope chosen when the caller names none.
     */
    Default,
  }
}
