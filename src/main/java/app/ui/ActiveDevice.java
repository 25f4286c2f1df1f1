package app.ui;

import android.app.Activity;
import android.widget.Toast;

public final class ActiveDevice {

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
