// Stand-in for Google Mobile Ads, which is not rebuilt here: no ad is ever available.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
