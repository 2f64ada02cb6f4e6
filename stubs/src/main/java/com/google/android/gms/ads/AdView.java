// Stand-in for Google Mobile Ads, which is not rebuilt here: no ad is ever available.
// The banner inflates as a plain empty box.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
