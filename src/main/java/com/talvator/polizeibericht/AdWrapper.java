/*
 * Keeps a banner container and a Context, and posts ad setup and banner loading as runnables onto
 * the activity's UI thread. init must run before wrappedAdBuilder, which reuses the stored
 * context.
 */
package com.talvator.polizeibericht;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.listeners.AdInitOrAlertRunnable;
import app.listeners.AdBannerLoadRunnable;

public class AdWrapper {
    public final FrameLayout container;

    public Context context;
    public AdView adView;

    public AdWrapper(FrameLayout container) {
        this.container = container;
    }

    /**
     * The context must be an AppCompatActivity, or the cast throws.
     */
    public void init(final Context context) {
        this.context = context;
        ((AppCompatActivity) context).runOnUiThread(new AdInitOrAlertRunnable(this, context));
    }

    public void wrappedAdBuilder() {
        new AdRequest.Builder().build();
        try{
            ((AppCompatActivity) context).runOnUiThread(new AdBannerLoadRunnable(this));
        } catch(Exception e){ e.toString(); }
    }

    public void wrappedDestroy() {
        // Both lifecycle calls do nothing while adView is null.
        if (adView != null) adView.destroy();
    }

    public void wrappedPause() {
        if (adView != null) adView.pause();
    }
}
