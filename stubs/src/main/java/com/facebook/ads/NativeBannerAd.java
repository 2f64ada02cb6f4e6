// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: no ad is ever available.
// A load reports an error to the listener, so no ad content ever exists.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd implements Ad {
    private NativeAdListener listener;

    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            // Reported inside loadAd itself, not later as the real SDK does.
            listener.onError(this, new AdError("No fill"));
        }
    }

    public void unregisterView() {
    }

    public void registerViewForInteraction(View adView, AdIconView iconView, List<View> clickableViews) {
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }
}
