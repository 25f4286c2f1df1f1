// Stand-in for Google Mobile Ads (not served by any registry): a loaded full-screen ad. It shows
// as a plain dialog saying "Ad"; closing the dialog dismisses the ad.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import L2.k_2;

public class FullScreenAd {
    public k_2 callback;
    public Dialog dialog;

    public void setFullScreenContentCallback(k_2 callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.c(new L2.a_2(4, "The ad can't show without an activity."));
            }
            return;
        }
        TextView text = new TextView(activity);
        text.setText("Ad");
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(text);
        dialog.setOnDismissListener(d -> {
            if (callback != null) {
                callback.b();
            }
        });
        dialog.show();
        if (callback != null) {
            callback.e();
        }
    }
}
