// Stand-in for Google Mobile Ads (not served by any registry): AppOpenAd. A load answers on the
// main thread with a new ad.
package N2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenAd;

import L2.k_2;
import L2.l_2;

public class a_2 extends FullScreenAd {

    /** AppOpenAdLoadCallback. */
    public abstract static class a_3 {
        /** The ad loaded. */
        public abstract void b(Object ad);

        /** The load failed. */
        public abstract void a(l_2 error);
    }

    /** Loads an ad. */
    public static void c(Context context, String adUnitId, M2.a_2 request, int orientation, a_3 callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.b(new a_2()));
    }

    /** Sets the full-screen content callback. */
    public void d(k_2 callback) {
        setFullScreenContentCallback(callback);
    }

    /** Shows the ad. */
    public void e(Activity activity) {
        show(activity);
    }
}
