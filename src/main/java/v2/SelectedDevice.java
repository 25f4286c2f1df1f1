package v2;

import android.content.Context;

import com.connectsdk.device.ConnectableDevice;

import connection.ActiveDevice;

public final class SelectedDevice {

    /**
     * The name of the selected TV, or an empty text when none is selected.
     */
    public static String getDeviceName(Context context) {
        // Reads the shared current device once, so the name does not follow later changes of
        // selection.
        ConnectableDevice device = ActiveDevice.currentDevice.getValue();
        return device != null ? device.getFriendlyName() : "";
    }
}
