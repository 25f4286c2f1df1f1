// Stand-in for Google Mobile Ads (not served by any registry): a banner, shown as the word "Ad"
// once loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;


public class AdView extends TextView {
    public String adUnitId;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Shows "Ad" at once; the real banner fetches asynchronously.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
