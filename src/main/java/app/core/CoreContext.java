/*
 * Holds the Android context and local Device given at construction, together with a running flag.
 * One object thus serves as the platform context and as both the context and device features.
 * serviceSource only records start and stop calls, so isRunning reflects whichever of them came
 * last.
 */
package app.core;

import android.content.Context;

import app.discovery2.Device;
import app.platform.Startable;
import platform.PlatformContext;

/**
 * The platform's Android context and local device, and the running state that starts and stops
 * with the platform.
 */
public class CoreContext implements PlatformContext, ContextFeature, DeviceFeature {
    public final Context context;
    public final Device device;
    public final Startable serviceSource = new Startable() {
        // Volatile, so a stop made on one thread is seen by isRunning on another without locking.
        private volatile boolean running;

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void start() {
            running = true;
        }

        @Override
        public void stop() {
            running = false;
        }
    };

    public CoreContext(Context context, Device device) {
        this.context = context;
        this.device = device;
    }

    public Context getContext() {
        return context;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public Startable getServiceSource() {
        return serviceSource;
    }
}
