package connection;

import androidx.lifecycle.MutableLiveData;

import com.connectsdk.device.ConnectableDevice;

/**
 * The TV the user picked, observed by the remote's screens.
 */
public final class ActiveDevice {
    /**
     * Static, so every observer in the process sees the same device.
     */
    public static final MutableLiveData<ConnectableDevice> currentDevice = new MutableLiveData<>();
    public static final ActiveDevice instance = new ActiveDevice();

    public void setDevice(ConnectableDevice device) {
        // setValue must run on the main thread. Code on a background thread has to use postValue.
        currentDevice.setValue(device);
    }
}
