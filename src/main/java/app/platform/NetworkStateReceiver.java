/*
 * Network receiver bound to one AndroidPlatform, which registers it on its own handler thread
 * during start. Its filter matches system connectivity changes and one app-specific action, so
 * either one triggers the inherited NetworkReceiver handling.
 */
package app.platform;

import app.network.NetworkReceiver;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

public class NetworkStateReceiver extends NetworkReceiver {
    public AndroidPlatform platform;

    public NetworkStateReceiver(Context context, Handler handler, AndroidPlatform androidPlatform) {
        super(context, handler);
        this.platform = androidPlatform;
    }

    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.amazon.calbedor.intent.mobile");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        return intentFilter;
    }
}
