/*
 * Runnable whose job is chosen by the constructor that built it. The wrapper constructor sets kind
 * 0, and run then initializes the Mobile Ads SDK. The message constructor sets kind 1, and run
 * then shows an alert with a single OK button. payload holds the wrapper or the message, and run
 * casts it according to kind.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.talvator.polizeibericht.AdWrapper;

public final class AdInitOrAlertRunnable implements Runnable {

    private final int kind;// 0 ==> ad init

    // 1 ==> alert

    private final Object payload;// adwrapper or a String
    private final Context context;

    public AdInitOrAlertRunnable(AdWrapper adWrapper, Context context) {
        this.kind = 0;
        this.payload = adWrapper;
        this.context = context;
    }

    public AdInitOrAlertRunnable(Context context, String message) {
        this.kind = 1;
        this.payload = message;
        this.context = context;
    }

    @Override
    public final void run() {
        // Any kind other than 0 takes the alert branch. The constructors only ever set 0 or 1.
        switch (kind) {
            case 0: {
                AdWrapper adWrapper = (AdWrapper) payload;

                MobileAds.initialize(context, new AdInitCompleteListener(adWrapper));
                return;
            }
            default:
                String message = (String) payload;

                final AlertDialog.Builder bld = new AlertDialog.Builder(context);
                bld.setMessage(message);
                // A null listener means the button only closes the dialog.
                bld.setNeutralButton("OK", null);
                bld.create().show();
                return;
        }
    }
}
