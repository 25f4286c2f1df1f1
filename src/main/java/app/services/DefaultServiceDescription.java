package app.services;

import android.content.Intent;

import app.platform.ClientConfig;
import app.platform.ServiceDescriptionBase;

/**
 * A service of this app, started on demand: starting it sends the app an intent whose action is
 * the service id.
 */
public class DefaultServiceDescription extends ServiceDescriptionBase {

    public DefaultServiceDescription(ClientConfig clientConfig) {
        super(clientConfig);
    }

    @Override
    public String getPackageName() {
        // Without a context there is no package name, and close sends nothing.
        return context != null ? context.getPackageName() : null;
    }

    /** Starts the service's app. */
    @Override
    public void close() {
        if (context != null) {
            // setPackage limits the broadcast to this app's own package.
            context.sendBroadcast(new Intent(name).setPackage(getPackageName()));
        }
    }
}
