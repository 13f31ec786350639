/*
 * Click handler shared by two dialogs and chosen by an integer: selector 0 dismisses an
 * ImageDialog, and any other value opens the app settings through a NotifyDialog's utils. The
 * owner must have the type its selector expects, or the cast fails.
 */
package app.listeners;

import android.view.View;

import com.talvator.polizeibericht.ImageDialog;
import com.talvator.polizeibericht.NotifyDialog;

public final class DialogClickListener implements View.OnClickListener {
    public final int selector;
    public final Object owner;

    public DialogClickListener(final Object owner, final int selector) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        switch (this.selector) {
            case 0:
                ((ImageDialog) this.owner).dismiss();
                break;
            default:
                ((NotifyDialog) this.owner).utils.openAppSettings();
        }
    }
}
