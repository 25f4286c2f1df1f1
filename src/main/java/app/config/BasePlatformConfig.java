package app.config;

import android.content.Context;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.platform.ClassKeyedRegistry;
import app.platform.ServiceFeature;
import app.platform.SettingsStore;
import app.transport.ChannelFactory;

/**
 * The options every platform configuration shares: its context, its channel factories by id, the
 * extra features it offers by type, and settings kept in the app's shared preferences.
 */
public abstract class BasePlatformConfig implements SettingsStore {
    public Context context;
    public Map<Class, ServiceFeature> extraServices;
    public final ClassKeyedRegistry cache = new ClassKeyedRegistry();

    /** The features these options offer beside the platform's own, by type. */
    public abstract Map getExtraServices();

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds the feature map and makes it the registry's only map. Until the first call,
     * supportsType is false and getOptionsFor returns null.
     */
    public synchronized void resetAll() {
        // Copied into a ConcurrentHashMap, so a null key or value from getExtraServices throws
        // here.
        extraServices = new ConcurrentHashMap<>(getExtraServices());
        cache.maps.clear();
        cache.maps.add((Map) extraServices);
    }

    /**
     * Keyed by the factory's id, so a later factory with the same id replaces the earlier one.
     */
    public void addHandler(Map map, ChannelFactory factory) {
        map.put(factory.getId(), factory);
    }

    public void addChannel(Map map, ChannelFactory factory) {
        map.put(factory.getId(), factory);
    }

    /** Adds the external channels a subclass brings; none here. */
    public void addExtraHandlers(Map map) {
    }

    /** Adds the internal channels a subclass brings; none here. */
    public void addExtraChannels(Map map) {
    }

    public synchronized boolean supportsType(Class type) {
        return extraServices != null && extraServices.containsKey(type);
    }

    public synchronized ServiceFeature getOptionsFor(Class type) {
        return extraServices == null ? null : extraServices.get(type);
    }

    public ClassKeyedRegistry getCache() {
        return cache;
    }

    public SettingsStore getEventFactory() {
        return this;
    }

    @Override
    public String getValue(Scope scope, String key, String defaultValue, Listener listener) {
        // Each scope has its own private preferences file, named "platform_" followed by the
        // scope. The listener is not used, and without a context the default is returned.
        return context == null ? defaultValue
                : context.getSharedPreferences("platform_" + scope, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    @Override
    public void subscribe(Scope scope, String key, Listener listener) {
    }

    @Override
    public Set<String> getKeys(String prefix) {
        Set<String> keys = new java.util.HashSet<>();
        if (context != null) {
            // Keys from every scope's file go into one set, so a key present in two scopes appears
            // once.
            for (Scope scope : Scope.values()) {
                for (String key : context.getSharedPreferences("platform_" + scope, Context.MODE_PRIVATE).getAll().keySet()) {
                    if (key.startsWith(prefix)) {
                        keys.add(key);
                    }
                }
            }
        }
        return keys;
    }
}
