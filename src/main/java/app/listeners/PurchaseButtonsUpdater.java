/*
 * Brings purchase buttons in line with the wrapper's list of owned product ids. Buttons and
 * containers are matched by their tag strings. A button whose tag is owned is dimmed to 0.6 and
 * disabled, and its matching container is shown; any other button is enabled at full opacity and
 * its container is hidden. It changes views, so it has to run on the UI thread.
 */
package app.listeners;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.talvator.polizeibericht.IABPurchaseWrapper;
import com.talvator.polizeibericht.R;

public final class PurchaseButtonsUpdater implements Runnable {
    public final IABPurchaseWrapper purchaseWrapper;
    public final View[] buttons;
    public final View[] containers;
    public final AppCompatActivity activity;

    public PurchaseButtonsUpdater(final IABPurchaseWrapper purchaseWrapper, final View[] buttons, final View[] containers,
            final AppCompatActivity activity) {
        this.purchaseWrapper = purchaseWrapper;
        this.buttons = buttons;
        this.containers = containers;
        this.activity = activity;
    }

    @Override
    public void run() {
        for (View button : this.buttons) {
            // Every button needs a non-null tag, or toString throws; containers without a tag are
            // simply skipped below.
            if (this.purchaseWrapper.listPurchases.size() > 0
                    && this.purchaseWrapper.listPurchases.contains(button.getTag().toString())) {
                // Already purchased: disable the button and show its container
                button.setAlpha(0.6F);
                button.setEnabled(false);
                // Only the first container with the same tag is changed, because break ends the
                // search.
                for (View container : this.containers) {
                    if (container != null && container.getTag() != null
                            && container.getTag().toString().equals(button.getTag().toString())) {
                        container.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            } else {
                button.setEnabled(true);
                button.setAlpha(1.0F);
                for (View container : this.containers) {
                    if (container != null && container.getTag() != null
                            && container.getTag().toString().equals(button.getTag().toString())) {
                        container.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        }
        // The support container is redrawn after all buttons have changed; the cast expects a
        // LinearLayout, and a missing view is skipped.
        final View supportContainer = (LinearLayout) this.activity.findViewById(R.id.support_container);
        if (supportContainer != null) {
            supportContainer.invalidate();
        }
    }
}
