package calbedor.server;

import app.discovery2.DeviceCallback;

/**
 * A hosted callback: other devices call it back on the channel the registrar gave it.
 */
public abstract class CallbackProcessor extends ServiceProcessor {

    public abstract DeviceCallback getDeviceCallback();

    /** The suffix of the callback's id; may be blank. */
    public abstract String getSuffix();

    /**
     * Receives the id the registrar gave this callback.
     */
    public abstract void setChannelId(String channelId);
}
