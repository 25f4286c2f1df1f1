/*
 * Declares a device platform's contract: typed service lookup, device configuration and
 * identifiers, plus start, stop and waiting for start.
 */
package app.platform;

import app.discovery2.Device;

/**
 * Services of the underlying device platform.
 */
public interface Platform {

  String getName();

  boolean supportsService(Class<? extends ServiceFeature> serviceType);

  <T extends ServiceFeature> T getService(Class<T> serviceType);

  boolean isEnabledFor(final Device config);

  Device getConfig(boolean update);

  String getAppId();

  String getDeviceId();

  void start();

  void stop();

  void waitForStart();
}
