package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads banner view, which no registry here serves: a plain, empty
 * view that accepts an ad request and shows no ad.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing; the real view fetches and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
