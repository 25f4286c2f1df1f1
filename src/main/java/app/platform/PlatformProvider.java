/*
 * Contract for a platform configuration source. It supplies the platform, a services store,
 * channel and handler maps, per-type options, and switches for hosting, discovery and background
 * work.
 */
package app.platform;

import java.util.Map;

public interface PlatformProvider {
    ClassKeyedRegistry getCache();

    Map getChannelMap(Platform platform);

    SettingsStore getEventFactory();

    Map getHandlerMap(Platform platform);

    String getName();

    ServiceFeature getOptionsFor(Class cls);

    Platform getPlatform();

    PlatformManager getServicesStore();

    boolean isBackgroundEnabled();

    boolean isDiscoveryEnabled();

    boolean isHostingEnabled();

    void reset();

    boolean supportsType(Class cls);
}
