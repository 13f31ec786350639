/*
 * Shows a full-screen dialog in one of two modes. With a bitmap, it shows that bitmap in a
 * zoomable view. With `newInstance()`, it instead shows a built-in QR code image with two radio
 * buttons beneath it, and the `QrCodeRadioListener` changes the image when the choice changes. The
 * mode lives in plain fields set by the constructors. `onCreate` retains the instance so those
 * fields are still there when the view is rebuilt. `onStart` then stretches the dialog window to
 * the whole screen.
 */
package com.talvator.polizeibericht;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.DialogFragment;

import com.github.chrisbanes.photoview.PhotoView;

import app.listeners.DialogClickListener;
import app.listeners.QrCodeRadioListener;

public class ImageDialog extends DialogFragment {
    /**
     * True selects the bitmap mode. Only the `ImageDialog(boolean)` constructor sets it to false.
     */
    public boolean showImage = true;
    /**
     * Image for the bitmap mode. It is only held in this field and never put in the fragment
     * arguments.
     */
    public Bitmap bitmap = null;

    public static ImageDialog newInstance(Bitmap bitmap) {
        return new ImageDialog(bitmap);
    }

    public static ImageDialog newInstance() {
        return new ImageDialog(false);
    }

    /**
     * No-argument constructor, which the fragment framework needs to recreate the fragment. It
     * leaves `showImage` true and `bitmap` null, so `onCreateView` dismisses such a dialog at
     * once.
     */
    public ImageDialog() {
    }

    public ImageDialog(boolean showImage) {
        this.showImage = showImage;
    }

    public ImageDialog(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this object across configuration changes. Without it, a recreated fragment would
        // come from the no-argument constructor and lose `bitmap` and `showImage`.
        setRetainInstance(true);
    }



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_image_dialog, container, false);

        PhotoView photoView = view.findViewById(R.id.photo_view);
        if (photoView != null) {
            // Bitmap mode: show the image with up to 6x zoom, or close right away if there is
            // nothing to show.
            if (showImage) {
                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                    photoView.setMaximumScale(6);
                } else {
                    dismiss();
                }
            } else {
                // QR mode: builds a horizontal group of two radio buttons in code and adds it to
                // the layout's root.
                RadioGroup radioGroup = new RadioGroup(getContext());
                radioGroup.setOrientation(RadioGroup.HORIZONTAL);
                ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                radioGroup.setLayoutParams(layoutParams);

                int padding = 20;
                radioGroup.setPadding(padding, 0, padding, 0);

                RadioButton radioButton1 = new RadioButton(getContext());
                // IDs are generated at runtime so that `QrCodeRadioListener` can tell which button
                // is checked. It gets both IDs along with both buttons.
                int firstRadioId = ViewCompat.generateViewId();
                int secondRadioId = ViewCompat.generateViewId();
                radioButton1.setId(firstRadioId);
                RadioButton radioButton2 = new RadioButton(getContext());
                radioButton2.setId(secondRadioId);
                radioButton1.setText(getString(R.string.global_googleplay));
                radioButton2.setText(getString(R.string.global_hw_ag));

                radioButton1.setTextColor(getResources().getColor(R.color.alwaysBlack));
                radioButton2.setTextColor(getResources().getColor(R.color.alwaysBlack));

                radioGroup.setBackgroundColor(getResources().getColor(R.color.foreground));
                // Clears the tint mode on both buttons before the tint list below is set.
                CompoundButtonCompat.setButtonTintMode(radioButton1, null);
                CompoundButtonCompat.setButtonTintMode(radioButton2, null);
                int checked_color = getResources().getColor(R.color.colorAccent);
                int unchecked_color = getResources().getColor(R.color.alwaysBlack);
                // The first matching state wins, so the checked state must come before the empty
                // default state. The empty state matches every button, and placed first it would
                // hide the accent color.
                int[][] states = {
                        new int[]{android.R.attr.state_checked}, // checked
                        new int[]{} // default
                };
                int[] colors = {checked_color, unchecked_color};
                ColorStateList colorStateList = new ColorStateList(states, colors);
                CompoundButtonCompat.setButtonTintList(radioButton1, colorStateList);
                CompoundButtonCompat.setButtonTintList(radioButton2, colorStateList);

                radioGroup.addView(radioButton1);
                radioGroup.addView(radioButton2);

                photoView.setImageResource(R.drawable.qr_bitly_apppb_w331);

                // The first button starts checked, which matches the QR image set just above.
                radioButton1.setChecked(true);

                // This cast assumes the root of `fragment_image_dialog` is a `RelativeLayout`.
                RelativeLayout rl = (RelativeLayout)view;
                rl.addView(radioGroup);
                // `RelativeLayout.addView` turns the `LinearLayout` params into
                // `RelativeLayout.LayoutParams`. That is why this cast must come after the
                // `addView` call above. The group is then centered and pinned to the bottom.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) radioGroup.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, R.id.parent_img_dialog);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                radioGroup.setLayoutParams(params);

                radioGroup.setOnCheckedChangeListener(new QrCodeRadioListener(firstRadioId, photoView, radioButton1, radioButton2, secondRadioId));
            }
        }

        ImageButton imageCloseButton = view.findViewById(R.id.btnX);
        if (imageCloseButton != null) {
            // Attaches a click listener to the close button if the layout has one. It is built
            // with this dialog and the value 0.
            imageCloseButton.setOnClickListener(new DialogClickListener(this, 0));
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if ((getDialog() != null) && (getDialog().getWindow() != null)) {
            // Makes the dialog window fill the screen in both directions. This is done in
            // `onStart`, once the dialog and its window exist.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

}
