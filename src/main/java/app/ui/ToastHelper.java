/*
 * Shows a message as a short toast over the given activity.
 */
package app.ui;

import android.app.Activity;
import android.widget.Toast;

public final class ToastHelper {

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
