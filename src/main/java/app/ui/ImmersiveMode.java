package app.ui;

import android.app.Activity;
import android.view.View;

/**
 * Stateless, so callers use INSTANCE.
 */
public final class ImmersiveMode {

    public static final ImmersiveMode INSTANCE = new ImmersiveMode();

    /**
     * Applies the flags to the decor view of the activity's own window.
     */
    public final void applyImmersiveMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Full-screen immersive system UI flags
        decorView.setSystemUiVisibility(3846);
    }
}
