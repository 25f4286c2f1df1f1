/*
 * Hides the status and navigation bars on an activity's window and lays content out behind them;
 * the sticky flag lets a swipe show the bars briefly before they hide again.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

public final class ImmersiveMode {

    public static final ImmersiveMode INSTANCE = new ImmersiveMode();

    public final void applyImmersiveMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
