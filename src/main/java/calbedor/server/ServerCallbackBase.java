package calbedor.server;

import org.apache.thrift.TProcessor;

import app.discovery2.Description;
import app.discovery2.DeviceCallback;
import app.util.WhisperLinkUtil;

/**
 * A callback hosted on this device: its processor and handler come from the subclass, its
 * description from the channel the registrar assigns.
 */
public abstract class ServerCallbackBase extends CallbackProcessor {
    public DeviceCallback deviceCallback;

    public abstract Object asBinder();

    public abstract TProcessor createProcessor();

    @Override
    public TProcessor getProcessor() {
        // Builds a new processor on every call instead of reusing one.
        return createProcessor();
    }

    @Override
    public Object getRegistryKey() {
        return asBinder();
    }

    @Override
    public DeviceCallback getDeviceCallback() {
        return deviceCallback;
    }

    /** Before the registrar names it, a callback is described by the defaults it registers with. */
    @Override
    public Description getDescription() {
        return deviceCallback != null ? deviceCallback.getCallbackService() : new Description();
    }

    @Override
    public String getSuffix() {
        // The class's simple name, so two callbacks of the same class get the same suffix.
        return getClass().getSimpleName();
    }

    /** The registrar returns the callback's id; the callback is then this device's under that id. */
    @Override
    public void setChannelId(String channelId) {
        // Replaces any earlier callback. The new description carries only the sid, not the
        // defaults the callback registered with.
        DeviceCallback callback = new DeviceCallback();
        // The callback is reached through this device.
        callback.setDevice(WhisperLinkUtil.getLocalDevice(false));
        Description description = new Description();
        description.setSid(channelId);
        callback.callbackService = description;
        this.deviceCallback = callback;
    }
}
