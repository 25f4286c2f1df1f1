/*
 * Captures a context, ad unit id, request and listener, then on run starts the load with them, so
 * an IllegalStateException cannot escape the runnable.
 */
package ads.load;

import L2.f_2;

import android.content.Context;

import com.google.android.gms.internal.ads.Mn;
import com.google.android.gms.internal.ads.jm;

/**
 * Runnable that starts an ad load and reports an {@link IllegalStateException} raised by it.
 */
public final class AdLoadTask implements Runnable {

  public final Context context;
  public final String adUnitId;
  public final f_2 request;
  public final AdLoadParams listener;

  public AdLoadTask(
      Context context, String adUnitId, f_2 request, AdLoadParams listener) {
    this.context = context;
    this.adUnitId = adUnitId;
    this.request = request;
    this.listener = listener;
  }

  @Override
  public final void run() {
    try {
      new Mn(context, adUnitId).d(request.a(), listener);
    } catch (IllegalStateException e) {
      // Only IllegalStateException is caught and reported under a fixed label; other exceptions
      // still propagate out of run.
      jm.c(context).a(e, "RewardedAd.load");
    }
  }
}
