package app.core;

import app.platform.ServiceFeature;

/**
 * A platform feature: the core services.
 */
public interface CoreService extends ServiceFeature {
}
