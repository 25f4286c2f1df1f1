/*
 * Wraps the splash screen's inflated layout. It looks up no child views, so only the root is held.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.beldenix.universal.tv.remote.control.roku.R;

/**
 * The views of layout/activity_splash.xml.
 */
public final class ActivitySplashBinding {
    public final FrameLayout root;


    public ActivitySplashBinding(FrameLayout root) {
        this.root = root;

    }

    public static ActivitySplashBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and unattached; the caller attaches the root itself.
        return inflate(inflater, null, false);
    }

    public static ActivitySplashBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The cast throws ClassCastException if the top element of activity_splash is not a
        // FrameLayout.
        return new ActivitySplashBinding((FrameLayout) inflater.inflate(R.layout.activity_splash, parent, attachToParent));
    }

    public FrameLayout getRoot() {
        return root;
    }
}
