/*
 * Loads the images attached to one report, from the local cache or by download, and shows them in
 * the detail fragment when that fragment displays the same report. The constructor takes the story
 * and newsroom id from the first medium, so the media list must not be empty. doInBackground walks
 * the media in order: it reuses a cached file or streams the URL into Statics.TMP_DIR and records
 * a new file name in the database, then reads the EXIF orientation, decodes a scaled-down bitmap
 * and rotates it. onProgressUpdate forwards progress to the matching detail fragment while the
 * loop runs. onPostExecute adds the bitmaps as views to the fragment's media container or, when no
 * detail fragment is present, broadcasts the report's database id instead.
 */
package com.talvator.polizeibericht.IO;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import app.util.ImageClickListener;

import com.talvator.polizeibericht.Datenbank;
import com.talvator.polizeibericht.MeldungDetailFragment;
import com.talvator.polizeibericht.OnFragmentInteractionListener;
import com.talvator.polizeibericht.R;
import com.talvator.polizeibericht.Statics;
import com.talvator.polizeibericht.classes.EinzelMeldung;
import com.talvator.polizeibericht.classes.Medium;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.UUID;

public class AsyncImageLoader extends AsyncTask<Void, Integer, Bitmap[]> {

    public final DisplayMetrics displayMetrics;
    /**
     * Width and height in pixels, captured once at construction.
     */
    public final int[] screenSize;
    public final List<Medium> mediaList;
    public final WeakReference<Context> contextRef;
    /**
     * Set when any medium reached the download branch past the connection check, even if reading
     * then failed; onPostExecute uses it to push the media list back to the listener.
     */
    public boolean mediaDownloaded = false;
    public final long storyId, newsroomId;
    /**
     * An id of 0 counts as unset, and both UI callbacks then do nothing.
     */
    public static final int UNSET = 0;

    public AsyncImageLoader(final Context context, final DisplayMetrics displayMetrics, final List<Medium> documentImages) {
        super();
        this.displayMetrics = displayMetrics;
        this.screenSize = new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
        this.mediaList = documentImages;
        this.contextRef = new WeakReference<>(context);
        // Fails on an empty list; all media are assumed to belong to the story and newsroom of the
        // first one.
        this.storyId = mediaList.get(0).getStory_id();
        this.newsroomId = mediaList.get(0).getNewsroom_id();
    }

    @Override
    public Bitmap[] doInBackground(final Void... params) {
        // Without a cache directory the result is null, and onPostExecute then adds no images.
        if( Statics.TMP_DIR == null ) return null;
        final Bitmap[] bm = new Bitmap[mediaList.size()];
        File tmp_dir = new File(Statics.TMP_DIR);
        FileOutputStream fileOutputStream = null;
        InputStream  inputStream = null;
        HttpFetcher fetcher = new HttpFetcher();
        Datenbank db = null;

        HttpURLConnection httpURLConnection = null;
        final Context context = contextRef.get();
        if( context == null) return null;

        // The database is only used for activity contexts; otherwise newly generated file names
        // are not persisted.
        if( context instanceof AppCompatActivity ) {
            db = Datenbank.getInstance(context);
        }

        // index advances only when a bitmap is stored, so decoded images fill bm from the front
        // and failures leave nulls at the end; e.g. three media with the second failing give [b1,
        // b3, null].
        int index = 0;
        for( Medium m : mediaList ) {
            File tmpFile = null;

            try {
                String tmp_name;
                boolean already_cached = false;
                // An empty URL also takes the cache path; if that file does not exist the medium
                // is only logged as not found below.
                if( m.cacheFileExists() || m.getUrl().length() == 0 ) {
                    // get file from cache
                    tmpFile = new File(Statics.TMP_DIR, m.getUuid());
                } else {
                    // media is not cached: download it and write to cache dir
                    if (m.getUuid() != null) {
                        // An existing uuid is reused as the file name and marks that no database
                        // write is needed.
                        tmp_name = m.getUuid();
                        already_cached = true;
                    } else {
                        // New name is a random UUID with its four dashes removed, 32 hex
                        // characters.
                        tmp_name = UUID.randomUUID().toString().replace("-", "");
                    }
                    try {
                        httpURLConnection = (HttpURLConnection) fetcher.openConnection(m.getUrl());
                        // Progress is published before the null check; a medium without a
                        // connection is skipped, and the others are still shown.
                        publishProgress(index + 1);
                        if (httpURLConnection == null) {
                            // The finally block still runs for this medium before the loop moves
                            // on.
                            continue;
                        }

                        inputStream = httpURLConnection.getInputStream();
                        tmpFile = new File(tmp_dir, tmp_name);
                        fileOutputStream = new FileOutputStream(tmpFile);

                        // Streams the response into the cache file in 4096-byte chunks until read
                        // returns -1.
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) { // read
                            fileOutputStream.write(buffer, 0, bytesRead); // write into cache dir
                        }
                        // Only a newly generated name is stored on the medium and written to the
                        // database.
                        if (!already_cached) {
                            m.setUuid(tmp_name);
                            if (db != null) {
                                db.putMedium(m);
                            }
                        }
                    } catch (IOException io) {
                        Log.e("AsyncImageLoader","IOException while reading stream. Deleting tmp file");
                        // delete cache file
                        if(tmpFile != null) {
                            // On a read failure the partial file is deleted and the medium loses
                            // its uuid.
                            m.setUuid(null);
                            if ( !tmpFile.delete() ) {
                                Log.e("AsyncImageLoader", "Unable to delete tmp file!");
                            } else {
                                Log.e("AsyncImageLoader", tmpFile.getName()+" tmp file deleted successfully");
                            }
                        }
                        io.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if( fileOutputStream != null ) {
                            fileOutputStream.close();
                        }
                        if( httpURLConnection != null ) {
                            httpURLConnection.disconnect();
                        }
                    }
                    // Reached only when no connection was skipped, whether or not the copy
                    // succeeded.
                    mediaDownloaded = true;
                }
                // process file
                // get bitmap from cache dir
                if (tmpFile != null && tmpFile.exists()) {
                    // The matrix is applied only when exifRotationDegrees gives a non-zero angle;
                    // an EXIF read error leaves orientation 0 and no rotation.
                    Matrix matrix = new Matrix();
                    ExifInterface exif;
                    int orientation = 0;
                    try {
                        exif = new ExifInterface(tmpFile);
                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        if (orientation != 0) {
                            matrix.postRotate(exifRotationDegrees(orientation));
                        }
                    } catch (Exception ex) {
                        Log.e("AsyncImageLoader", "**ERR**: Exif data " + ex);
                    }
                    Bitmap temp_bitmap = null;

                    // read the image size first to pick a sample size
                    BitmapFactory.Options dec_options = new BitmapFactory.Options();
                    // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels
                    // are decoded.
                    dec_options.inJustDecodeBounds = true;
                    temp_bitmap = BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), dec_options);
                    // Target is half the shorter screen side, e.g. 540 for a 1080×1920 display.
                    int half_screen = Math.min(screenSize[0], screenSize[1]) / 2;

                    int new_height = dec_options.outHeight;
                    int new_width = dec_options.outWidth;
                    int inSampleSize = 1;

                    // Doubles the sample size while both halved sides still reach the target: a
                    // 4000×3000 image with target 540 gives halves 2000 and 1500, factor 2 gives
                    // 1000 and 750, factor 4 gives 375 below 540, so inSampleSize is 4 and the
                    // decode is 1000×750.
                    if (new_height > half_screen || new_width > half_screen) {
                        final int halfHeight = new_height / 2;
                        final int halfWidth = new_width / 2;

                        while ((halfHeight / inSampleSize) >= half_screen
                                && (halfWidth / inSampleSize) >= half_screen
                                ) {
                            inSampleSize *= 2;
                        }
                    }

                    dec_options.inSampleSize = inSampleSize;
                    // The second decode reads the pixels with the chosen sample size.
                    dec_options.inJustDecodeBounds = false;
                    dec_options.inDensity = displayMetrics.densityDpi;

                    temp_bitmap = BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), dec_options);


                    if( exifRotationDegrees(orientation) != 0) {
                        // Creates a filtered, rotated copy of the decoded bitmap.
                        temp_bitmap = Bitmap.createBitmap(temp_bitmap, 0, 0, temp_bitmap.getWidth(), temp_bitmap.getHeight(), matrix, true);
                    }

                    bm[index++] = temp_bitmap;
                } else {
                    Log.e("AsyncImageLoader", "FILE NOT FOUND: "+ (tmpFile != null ? tmpFile.getPath() : null));
                }
            } catch (Exception ex) {
                Log.e("AsyncImageLoader", "Err:");
                ex.printStackTrace();
            }
        }
        return bm;
    }

    @Override
    public void onPostExecute(Bitmap[] bitmaps) {

        OnFragmentInteractionListener mListener = null;
        final Context context = contextRef.get();

        // Nothing is shown unless the context still exists and both ids are set.
        if(context != null && storyId != UNSET && newsroomId != UNSET) {
            if(context instanceof AppCompatActivity && bitmaps != null) {
                // look if fragment is showing currently and if, update it waiting times
                Fragment frag = ((AppCompatActivity)context).getSupportFragmentManager().findFragmentByTag(context.getResources().getString(R.string.frag_meldung_detail));
                // if the detail fragment is shown, add the image(s) to it
                if ( frag != null ) {
                    MeldungDetailFragment fragment = (MeldungDetailFragment) frag;

                    EinzelMeldung meldung = fragment.getmItem();
                    // Images for a different report than the one displayed are dropped.
                    boolean fitting_data = (meldung.getStoryId() == storyId && meldung.getNewsroomId() == newsroomId);
                    if( fitting_data) {
                        // get image container
                        LinearLayout lyt_media = null;
                        if (fragment.getView() != null) {
                            lyt_media = fragment.getView().findViewById(R.id.detail_lyt_media);
                        }
                        mListener = fragment.getFragmentInteractionListener();
                        // Without a media container only the wait screen is cleared.
                        if (lyt_media == null) {
                            if (mListener != null) {
                                mListener.setWaitScreen(false);
                            }
                            return;
                        } else {
                            // add images to container; media that weren't decoded leave no view
                            for (Bitmap bm : bitmaps) {
                                // Null slots from failed or skipped media produce no view.
                                if (bm == null) continue;
                                ImageView temp = new ImageView(context);
                                // Each image is capped at half the screen in each dimension.
                                temp.setMaxWidth(screenSize[0] / 2);
                                temp.setMaxHeight(screenSize[1] / 2);
                                temp.setPadding(0, 0, 16, 0);
                                temp.setAdjustViewBounds(true);
                                temp.setImageBitmap(bm);
                                temp.setOnClickListener(new ImageClickListener(mListener, bm));
                                lyt_media.addView(temp);
                            }
                            lyt_media.invalidate();
                            // notify the listener if media were downloaded
                            if(mediaDownloaded) {
                                // Hands the media list, with any new file names, to the listener
                                // so the stored report can be updated.
                                meldung.setmMedium(mediaList);
                                mListener.onMeldungChanged(meldung);
                            }
                            fragment.setupDetailProgressBar(false);
                        }
                    }
                } else {
                    // No detail fragment: the report is looked up by its ids and its database id
                    // broadcast instead.
                    Datenbank db = Datenbank.getInstance(context);
                    if(db != null) {
                        EinzelMeldung m = db.getEinzelMeldungByStoryIDAndNrID(storyId, newsroomId);
                        if(m != null) {
                            // send broadcast
                            Intent ic = new Intent();
                            ic.setPackage(context.getPackageName());
                            ic.setAction(Statics.BROADCAST_MELDUNG_CHANGED);
                            ic.putExtra(Statics.BROADCAST_MELDUNG_CHANGED_VALUE_NAME, m.getId());
                            context.sendBroadcast(ic, null);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Context context = contextRef.get();
        if(context != null && storyId != UNSET && newsroomId != UNSET) {
            if(context instanceof AppCompatActivity) {
                Fragment frag = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag(context.getResources().getString(R.string.frag_meldung_detail));
                if (frag instanceof MeldungDetailFragment) {
                    MeldungDetailFragment fragment = (MeldungDetailFragment) frag;
                    EinzelMeldung meldung = fragment.getmItem();
                    boolean fitting_data = (meldung.getStoryId() == storyId && meldung.getNewsroomId() == newsroomId);
                    if( fitting_data) {
                        // doInBackground already publishes the decoded count plus one, so the
                        // fragment sees a further +1; e.g. the first medium publishes 1 and the
                        // fragment receives 2.
                        fragment.updateProgress(values[0] + 1);
                    }
                }
            }
        }
    }

    /**
     * Maps the three plain EXIF rotation values to degrees; any other orientation, including
     * mirrored ones and normal, gives 0.
     */
    public final int exifRotationDegrees(final int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface. ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
