package platform;

import java.util.Map;

import app.platform.PlatformProvider;

/**
 * The platform options: its provider, the discovery agents it runs and its configuration key.
 */
public interface PlatformConfig extends PlatformProvider {

    /** The discovery agents by transport code. */
    Map getServices();

    String getConfigKey();
}
