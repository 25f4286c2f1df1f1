// Stand-in for Connect SDK (served by no registry): only the members the app calls.
package com.connectsdk.core;

import android.os.Handler;
import android.os.Looper;

public final class Util {

    public static void runOnUI(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
