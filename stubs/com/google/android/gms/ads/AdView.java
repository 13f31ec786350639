/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which can not be had here.
 * Only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** A plain banner: a line of text saying "Anzeige" that shows once an ad is loaded. */
public final class AdView extends TextView {
    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    public void loadAd(AdRequest adRequest) {
        setText("Anzeige");
        setVisibility(VISIBLE);
    }

    public void pause() {
    }

    public void destroy() {
    }
}
