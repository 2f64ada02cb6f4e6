// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: no ad is ever available.
// The banner is a plain empty box.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
