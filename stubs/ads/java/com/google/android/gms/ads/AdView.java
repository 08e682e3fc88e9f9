/*
 * Stand-in for the mobile ads SDK, which is not served here: there is no ad network, so nothing
 * ever loads, isLoaded() stays false and no reward is ever paid.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** An empty banner: it shows nothing. */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
