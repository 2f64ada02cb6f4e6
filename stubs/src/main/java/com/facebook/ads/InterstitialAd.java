// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: no ad is ever available.
// A load reports an error to the listener; nothing is shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            // Reported inside loadAd itself, not later as in the SDK.
            listener.onError(this, new AdError("No fill"));
        }
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
