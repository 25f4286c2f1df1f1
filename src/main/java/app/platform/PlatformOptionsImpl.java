/*
 * Base platform options for Android. It holds the ServiceContext, creates initialized
 * AndroidPlatform instances, and builds the maps of discovery explorers, channel factories and
 * handler factories. initialize must run first, because getServices, getPlatform and the map
 * builders read context and config. Hosting, discovery and background support are fixed to true.
 * getChannelMap and getHandlerMap cast their Platform argument to AndroidPlatform.
 */
package app.platform;

import app.config.BasePlatformConfig;
import app.dial.TimedHandlerFactory;
import app.discovery.DiscoveryAgent;
import app.discovery.TransportMapping;
import app.handlers.DefaultHandlerFactory;
import app.localchannel.LocalChannelFactory;
import app.transport.CacheTransportFactory;
import app.transport.ExternalChannelFactory;
import app.util.Log;
import mdns.JmdnsExplorer;
import platform.PlatformConfig;
import platform.PlatformCoreManager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PlatformOptionsImpl extends BasePlatformConfig implements PlatformConfig {
    public ServiceContext config;
    public Context context;

    @Override
    public AndroidPlatform getPlatform() {
        // Each call builds and initializes a new AndroidPlatform, so callers get a separate
        // instance every time.
        AndroidPlatform androidPlatform = new AndroidPlatform();
        androidPlatform.initialize(this.config);
        return androidPlatform;
    }

    public void initialize(ServiceContext serviceContext) {
        this.config = serviceContext;
        this.context = serviceContext.context;
        setContext(serviceContext.context);
    }

    @Override
    public Map getServices() {
        // Keyed by each agent's transport code. The mDNS explorer goes in first, and a later agent
        // with the same code replaces it. Channels whose id has no TransportMapping are skipped.
        HashMap explorers = new HashMap();
        putChannel(explorers, new JmdnsExplorer(this.context));
        for (ExternalChannelFactory externalChannelFactory : PlatformManager.getCurrentInstance().getChannels()) {
            TransportMapping transport = TransportMapping.fromName(externalChannelFactory.getId());
            if (transport != null) {
                putChannel(explorers, transport);
            }
        }
        return explorers;
    }

    @Override
    public boolean isHostingEnabled() {
        return true;
    }

    @Override
    public boolean isDiscoveryEnabled() {
        return true;
    }

    @Override
    public void reset() {
        resetAll();
    }

    @Override
    public String getName() {
        return "memory";
    }

    @Override
    public String getConfigKey() {
        return "AOSP";
    }

    @Override
    public boolean isBackgroundEnabled() {
        return true;
    }

    @Override
    public PlatformManager getServicesStore() {
        return new PlatformCoreManager();
    }

    @Override
    public Map getChannelMap(Platform platform) {
        // Any Platform that isn't an AndroidPlatform throws ClassCastException here.
        return createDefaultMap((AndroidPlatform) platform);
    }

    @Override
    public Map getHandlerMap(Platform platform) {
        return createDialMap((AndroidPlatform) platform);
    }

    public void putChannel(Map map, DiscoveryAgent discoveryAgent) {
        map.put(discoveryAgent.getTransportCode(), discoveryAgent);
    }

    public Map createDialMap(AndroidPlatform platform) {
        // The timed and default handler factories are added first, and extra handlers are added
        // after them.
        ConcurrentHashMap handlers = new ConcurrentHashMap();
        addHandler(handlers, new TimedHandlerFactory(this.context, platform.createTimeoutPolicy()));
        addHandler(handlers, new DefaultHandlerFactory());
        addExtraHandlers(handlers);
        return handlers;
    }

    public Map createDefaultMap(AndroidPlatform platform) {
        // The cache and local channel factories are added first, and extra channels are added
        // after them.
        ConcurrentHashMap channels = new ConcurrentHashMap();
        addChannel(channels, new CacheTransportFactory());
        Log.info("PlatformOptionsImpl", "Added memory channel as internal channel");
        addChannel(channels, new LocalChannelFactory());
        addExtraChannels(channels);
        return channels;
    }
}
