package app.core;

import app.platform.ServiceFeature;

/**
 * A platform feature: the local device.
 */
public interface DeviceFeature extends ServiceFeature {
}
