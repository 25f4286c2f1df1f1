/*
 * Process-wide startup: onCreate stores the running Application in a static field, starts device
 * discovery and the player manager, then creates the AppOpenManager that activities later read
 * through getAppOpenManager. The Companion only forwards to the static getter, so both styles of
 * call reach the same instance.
 */
package com.beldenix.universal.tv.remote.control.roku;

import android.app.Application;

import app.player.PlayerManager;

import com.connectsdk.discovery.DiscoveryManager;
import com.beldenix.universal.tv.remote.control.roku.ads.AppOpenManager;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RokuRemoteTvApplication extends Application {
    public static final Companion Companion = new Companion(null);

    /**
     * Null until onCreate runs, which is why callers such as SplashScreen check it before use.
     */
    public static RokuRemoteTvApplication instance;

    public AppOpenManager appOpenManager;

    public static final RokuRemoteTvApplication getInstance() {
        return instance;
    }

    public static final class Companion {
        public Companion() {
        }

        public final RokuRemoteTvApplication getInstance() {
            return RokuRemoteTvApplication.getInstance();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final AppOpenManager getAppOpenManager() {
        return this.appOpenManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DiscoveryManager.init(getApplicationContext());
        // The device-link core finds the media players on the network.
        PlayerManager.start(getApplicationContext());
        this.appOpenManager = new AppOpenManager(this);
    }
}
