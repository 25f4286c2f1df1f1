/*
 * Holds mutable settings for a client endpoint as public fields; the three lists start empty,
 * while port, token and context start null.
 */
package app.platform;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration values for a client endpoint.
 */
public class ClientConfig {

    public String sdkVersion;
    public String userAgent;
    public String appId;
    public String deviceId;
    public List<Class<?>> serviceClasses = new ArrayList<Class<?>>();
    public List<Class<?>> channelClasses = new ArrayList<Class<?>>();
    public List<Class<?>> plugins = new ArrayList<Class<?>>();
    /**
     * Boxed Short, so null means no port was set.
     */
    public Short port = null;
    public String token = null;
    public Context context = null;

}
