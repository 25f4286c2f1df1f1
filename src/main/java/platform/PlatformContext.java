package platform;

import app.platform.ServiceFeature;
import app.platform.Startable;

/**
 * The platform's running context, with what starts and stops alongside the platform.
 */
public interface PlatformContext extends ServiceFeature {

    /**
     * The source that starts and stops along with the platform.
     */
    Startable getServiceSource();
}
