package app.core;

import app.platform.ServiceFeature;

/**
 * A platform feature: the Android context.
 */
public interface ContextFeature extends ServiceFeature {
}
