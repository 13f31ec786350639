/*
 * Builds an anchored adaptive banner ad inside the wrapper's container and starts loading it. Each
 * run creates a new AdView, which replaces whatever the container held. The banner width comes
 * from the container's measured width, converted to density-independent pixels. The ad size is set
 * before loadAd, as the Mobile Ads SDK requires. The wrapper's context is cast to
 * AppCompatActivity, so it must be an activity.
 */
package app.listeners;

import android.util.DisplayMetrics;
import android.view.Display;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.talvator.polizeibericht.AdWrapper;
import com.talvator.polizeibericht.R;

public final class AdBannerLoadRunnable implements Runnable {

    private final AdWrapper adWrapper;

    public AdBannerLoadRunnable(AdWrapper adWrapper) {

        this.adWrapper = adWrapper;
    }

    @Override
    public final void run() {
        adWrapper.adView = new AdView(adWrapper.context);
        adWrapper.adView.setAdUnitId(adWrapper.context.getString(R.string.ad_id_1));
        // Clearing the container first keeps only one banner in it when this runs more than once.
        adWrapper.container.removeAllViews();
        adWrapper.container.addView(adWrapper.adView);
        Display display = ((AppCompatActivity) adWrapper.context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adWrapper.container.getWidth();
        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // Converts pixels to dp and truncates. For example, 1080 px at density 2.75 gives 392 dp.
        int adWidth = (int) (adWidthPixels / density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(adWrapper.context, adWidth);
        adWrapper.adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adWrapper.adView.loadAd(adRequest);
    }
}
