/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView (the zoomable image view of the PhotoView
 * library, which no reachable registry serves). A plain AppCompatImageView with the members the
 * app calls: ImageDialog's image and QR code view. This stand-in does not zoom, so
 * setMaximumScale has nothing to set.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaximumScale(float maximumScale) {
    }
}
