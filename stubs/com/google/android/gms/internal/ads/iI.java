// Stand-in for Google Mobile Ads (not served by any registry): an internal class, with only the
// members that the app's copies of its internals use.
package com.google.android.gms.internal.ads;

import java.util.Collections;
import java.util.List;

public class iI {
    /** The keys of an ad's clickable assets. */
    public static final List<String> B = Collections.emptyList();
}
