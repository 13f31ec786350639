/*
 * Callbacks through which report fragments ask their host activity to act on images, waiting,
 * progress and changes.
 */
package com.talvator.polizeibericht;

import android.graphics.Bitmap;

import com.talvator.polizeibericht.classes.EinzelMeldung;

public interface OnFragmentInteractionListener {
    void onClickImageMedia(Bitmap bmp);
    void setWaitScreen(boolean show);
    void updateProgress(int progress);
    void onMeldungChanged(EinzelMeldung item);
}
