// Stand-in for Google Mobile Ads (not served by any registry): AdRequest and its builder.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
