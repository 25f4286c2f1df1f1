// Stand-in for Google Mobile Ads (not served by any registry): an internal class, with only the
// members that the app's copies of its internals use.
package navigation;

import android.content.Context;
import android.content.Intent;

public final class Navigator {
    public static void start(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
