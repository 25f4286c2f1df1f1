package app.listeners;

import app.platform.ServiceFeature;

/**
 * The platform itself, offered as a feature to whoever listens to it.
 */
public interface PlatformListener extends ServiceFeature {
}
