/*
 * On each connectivity broadcast, reads the active network through ConnectivityManager on the
 * receiving thread. It then posts the resulting NetworkState to the handler, where it goes to the
 * current PlatformManager if one exists. currentState starts from a new NetworkState and sets its
 * flags only for a connected network.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import app.platform.PlatformManager;
import app.util.NetworkState;

/**
 * Turns connectivity broadcasts into the platform's network state and hands it to the platform
 * on the given handler.
 */
public abstract class NetworkReceiver extends BroadcastReceiver {
    public final Context context;
    public final Handler handler;

    public NetworkReceiver(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * The filter the receiver is meant to be registered with, covering connectivity changes only.
     */
    public IntentFilter getIntentFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public NetworkState currentState() {
        NetworkState state = new NetworkState();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, the state keeps its defaults.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info != null && info.isConnected()) {
            int type = info.getType();
            // Ethernet counts the same as wifi here.
            state.wifiEth = type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET;
            state.mobilePref = type == ConnectivityManager.TYPE_MOBILE;
            state.bluetooth = type == ConnectivityManager.TYPE_BLUETOOTH;
            // Example: a connected TYPE_MOBILE network gives mobilePref and wifiEthMobile true and
            // wifiEth false; bluetooth never sets wifiEthMobile.
            state.wifiEthMobile = state.wifiEth || state.mobilePref;
        }
        return state;
    }

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        // The state is taken when the broadcast arrives, not when the posted task runs.
        final NetworkState state = currentState();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The platform is looked up when the task runs; if none exists then, the event is
                // dropped.
                PlatformManager platformManager = PlatformManager.getCurrentInstance();
                if (platformManager != null) {
                    platformManager.onNetworkEvent(state);
                }
            }
        });
    }
}
