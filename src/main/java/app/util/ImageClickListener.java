/*
 * Click handler that passes one fixed bitmap to the listener's image-media callback. Both values
 * are set once at construction, so every click reports the same bitmap.
 */
package app.util;

import android.graphics.Bitmap;
import android.view.View;

import com.talvator.polizeibericht.OnFragmentInteractionListener;

public final class ImageClickListener implements View.OnClickListener
{
    public final OnFragmentInteractionListener listener;
    public final Bitmap bitmap;

    public ImageClickListener(OnFragmentInteractionListener listener, Bitmap bitmap)
    {
        super();
        this.listener = listener;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(View v)
    {
        listener.onClickImageMedia(bitmap);
    }
}
