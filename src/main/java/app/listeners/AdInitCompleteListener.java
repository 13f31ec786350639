/*
 * Callback passed to MobileAds.initialize by AdInitOrAlertRunnable. It stores the ad wrapper it is
 * given, but its completion method uses neither the wrapper nor the status.
 */
package app.listeners;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.talvator.polizeibericht.AdWrapper;

public final class AdInitCompleteListener implements OnInitializationCompleteListener {
    private final AdWrapper adWrapper;

    public AdInitCompleteListener(AdWrapper adWrapper) {

        this.adWrapper = adWrapper;
    }

    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        // nothing to do once initialization has completed
    }
}
