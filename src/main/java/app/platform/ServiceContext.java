/*
 * Carries the Android Context used for platform setup. The listener field starts null and is not
 * assigned here.
 */
package app.platform;

import android.content.Context;

public class ServiceContext implements PlatformConfig {
    public Context context;
    public Listener listener;

    public interface Listener {
    }

    public ServiceContext(Context context) {
        this.context = context;
    }
}
