// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: no ad is ever available.
// The icon is a plain empty box.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
