/*
 * AsyncTask that downloads one logo over HTTP on a worker thread and, back on the UI thread,
 * passes the decoded bitmap to the detail fragment. The URL is the first execute argument,
 * logoDensity sets how the bitmap is scaled, and nrid decides whether the result is still wanted.
 * The context is held weakly, so an activity that has finished can be collected while the download
 * runs.
 */
package com.talvator.polizeibericht.IO;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.talvator.polizeibericht.MeldungDetailFragment;
import com.talvator.polizeibericht.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

/**
 * Loads the logo of one newsroom and hands it to the detail fragment if it still shows a report
 * of that newsroom.
 */
public class AsyncLogoLoader extends AsyncTask<String, Void, Bitmap> {

    public final WeakReference<Context> contextRef;
    /**
     * Becomes BitmapFactory's inDensity, the density recorded on the decoded bitmap, which decides
     * how it is scaled when drawn.
     */
    public final int logoDensity;
    public final long nrid;

    public AsyncLogoLoader(final Context context, final int logoDensity, final long nrid) {
        super();
        this.contextRef = new WeakReference<>(context);
        this.logoDensity = logoDensity;
        this.nrid = nrid;
    }

    @Override
    public Bitmap doInBackground(final String... urls) {
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        try {
            httpURLConnection = (HttpURLConnection) new HttpFetcher().openConnection(urls[0]);
            // A null connection ends the task with a null bitmap, and onPostExecute then does
            // nothing.
            if (httpURLConnection == null) return null;
            inputStream = httpURLConnection.getInputStream();
            BitmapFactory.Options dec_options = new BitmapFactory.Options();
            dec_options.inDensity = logoDensity;
            return BitmapFactory.decodeStream(inputStream, null, dec_options);
        } catch (HttpFetcher.PageGoneException | IOException e) {
            Log.e("AsyncLogoLoader", "Logo not loaded: " + e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    @Override
    public void onPostExecute(final Bitmap logo) {
        final Context context = contextRef.get();
        if (logo != null && context instanceof AppCompatActivity) {
            Fragment frag = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag(context.getResources().getString(R.string.frag_meldung_detail));
            if (frag instanceof MeldungDetailFragment) {
                MeldungDetailFragment fragment = (MeldungDetailFragment) frag;
                // While the download ran, the user may have moved to a report from another
                // newsroom; in that case the logo is dropped.
                if (fragment.newsroom != null && fragment.newsroom.getNrid() == nrid) {
                    fragment.onLogoLoaderFinished(logo);
                }
            }
        }
    }
}
