package compat;

import android.view.WindowManager;

public final class WindowAttributesCompat {

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams attributes, int mode) {
        attributes.layoutInDisplayCutoutMode = mode;
    }
}
