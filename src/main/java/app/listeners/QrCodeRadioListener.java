/*
 * Switches a zoomable image between two QR code drawables when a radio group's selection changes,
 * and sets both buttons' checked states so that only the chosen one stays checked. Any id other
 * than the two stored ones is ignored.
 */
package app.listeners;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.github.chrisbanes.photoview.PhotoView;
import com.talvator.polizeibericht.R;

public final class QrCodeRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final int firstId;
    public final PhotoView image;
    public final RadioButton firstButton;
    public final RadioButton secondButton;
    public final int secondId;

    /**
     * firstId and secondId are compared with the group's checked id, so they have to be the view
     * ids of firstButton and secondButton, in that order.
     */
    public QrCodeRadioListener(final int firstId, final PhotoView image, final RadioButton firstButton,
            final RadioButton secondButton, final int secondId) {
        this.firstId = firstId;
        this.image = image;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.secondId = secondId;
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        if (checkedId == this.firstId) {
            this.image.setImageResource(R.drawable.qr_bitly_apppb_w331);
            this.firstButton.setChecked(true);
            this.secondButton.setChecked(false);
        } else if (checkedId == this.secondId) {
            this.image.setImageResource(R.drawable.qr_bitly_apppbhms_w331);
            this.firstButton.setChecked(false);
            this.secondButton.setChecked(true);
        }
    }
}
