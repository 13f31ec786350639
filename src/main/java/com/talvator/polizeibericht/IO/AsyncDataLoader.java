/*
 * Fetches police reports for a set of office ids in the background, stores them in the database
 * and reports the outcome to the UI. doInBackground removes duplicate ids, loads the offices from
 * Datenbank, builds one DienststelleLoadTask per office and waits on a fixed thread pool until all
 * have run. loadDienststelle has the shape of the per-office work: it appends parsed reports to
 * the shared list under that list's lock and raises the shared progress counter under this
 * object's lock. After the pool is done, the collected reports are written, old news is
 * deactivated according to the storage-size setting, and cached media of deactivated news are
 * deleted. onPostExecute then adds the stored count to the unread counter in the preferences and
 * sends an ordered broadcast, or only hides the progress bar when the result is null.
 */
package com.talvator.polizeibericht.IO;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import app.util.DienststelleLoadTask;

import com.talvator.polizeibericht.Datenbank;
import com.talvator.polizeibericht.MeldungListActivity;
import com.talvator.polizeibericht.R;
import com.talvator.polizeibericht.Statics;
import com.talvator.polizeibericht.Utils;
import com.talvator.polizeibericht.classes.Dienststelle;
import com.talvator.polizeibericht.classes.EinzelMeldung;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jsoup.nodes.Document;

public class AsyncDataLoader extends AsyncTask<Integer, Integer, Integer> {
    /**
     * Held weakly so the task does not keep the context from being collected; every callback
     * checks it for null before use.
     */
    public final WeakReference<Context> contextRef;
    /**
     * Number of offices finished so far; only changed under a lock on this object.
     */
    public Integer progress = 0;
    /**
     * Raw list of load tasks, filled in doInBackground and handed to invokeAll.
     */
    public final ArrayList tasks = new ArrayList<>();
    /**
     * Created only when at least one office was found.
     */
    public ExecutorService executor;

    public AsyncDataLoader(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public Integer doInBackground(final Integer... dienststellen_ids) {
        Context context = contextRef.get();
        // A null result makes onPostExecute only hide the progress bar.
        if(context == null) return null;
        final ArrayList<EinzelMeldung> einzelMeldungs = new ArrayList<>();
        Datenbank db = Datenbank.getInstance(context);
        // The HashSet drops duplicate ids, so ids 3, 3, 5 query offices 3 and 5 only; order is not
        // kept.
        final List<Dienststelle> dienststellen = db.getConvertedDienstelle(new ArrayList(new HashSet<>(Arrays.asList(dienststellen_ids))));
        if( dienststellen.size() > 0 ) {
            executor = Executors.newFixedThreadPool(Statics.THREAD_COUNT_HIGH_VALUE);


            for( final Dienststelle dienststelle : dienststellen ) {
                // one load task per Dienststelle, run by the thread pool
                DienststelleLoadTask task = new DienststelleLoadTask(AsyncDataLoader.this,dienststelle,einzelMeldungs,dienststellen);
                tasks.add(task);
            }
        } else {
            // No known offices: null skips the database work and the unread-count update.
            return null;
        }
        try {
            // invokeAll blocks until every task has finished or failed; after an interrupt the
            // method still goes on with whatever was collected.
            executor.invokeAll(tasks);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // The pool serves this run only, so its threads end with it.
            executor.shutdown();
        }

            // Stays 0 when nothing was fetched, so onPostExecute adds 0 but still sends its
            // broadcast.
            int db_success = 0;
            if (einzelMeldungs.size() > 0) {
                Utils.writeCachedLog("AsyncDataLoader doInBackground got: "+einzelMeldungs.size()+" items");
                // The first element of the returned array becomes the task result that
                // onPostExecute adds to the unread counter.
                db_success = db.putMultiEinzelMeldung(einzelMeldungs)[0];

                String key = context.getString(R.string.config_key_office_storage_size);
                String default_value = context.getString(R.string.config_value_default_storage_size);
                SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE);
                String storage_size_of_offices = settings.getString(key, default_value);

                // Deactivation runs only after new reports were stored, using the stored setting
                // or the default.
                int affected_rows = db.deactivateNews(storage_size_of_offices);

                // Media cleanup runs only when deactivation changed at least one row.
                if( affected_rows > 0 ) {
                    // get media names of deactivated news
                    List<String> media_names = db.deleteMediaOfDeactivatedNews();
                    for( String media_name : media_names ) {
                        Utils.deleteCachedMediaFile(media_name);
                    }
                }

            } else {
                Utils.writeCachedLog("AsyncDataLoader*ERR* doInBackground got: "+einzelMeldungs.size()+" items");
                Log.e("AsyncDataLoader", " *ERR* doInBackground got: "+einzelMeldungs.size()+" items");
            }
        return db_success;
    }

    @Override
    public void onPostExecute(Integer items_added) {
        Context context = contextRef.get();
        if(context != null) {
                // Hide progress bar after beeing finished.

            if(items_added == null) {
                // hide progress bar
                if(context instanceof MeldungListActivity) {
                    ((MeldungListActivity)context).showProgressBar(false);
                }
            } else {
                // get old value
                SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE);
                String key = context.getString(R.string.config_key_new_messages);
                // Missing key counts as 0 unread messages.
                int old_value = settings.getInt(key, 0);
                Utils.writeCachedLog("AsyncDataLoader onPostExecute old unread msg count:"+old_value);
                // set new value
                settings.edit().putInt(key, (old_value + items_added)).apply();
                // log data
                Utils.writeCachedLog("AsyncDataLoader onPostExecute new unread msg count:"+(old_value + items_added));

                // send results broadcast
                Intent ic = new Intent();
                // Restricting the intent to this package keeps the broadcast inside the app.
                ic.setPackage(context.getPackageName());
                ic.setAction(Statics.UPDATE_OR_NOTIFY_BROADCAST);
                context.sendOrderedBroadcast(ic, null);

            }
        }
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        Context context = contextRef.get();
        if( context != null ) {
            if(context instanceof MeldungListActivity)
                ((MeldungListActivity)context).updateProgress(progress[0]);
        }
    }

    @Override
    public void onCancelled(Integer integer) {
        super.onCancelled(integer);
        Context context = contextRef.get();
        if( context != null ) {
            if(context instanceof MeldungListActivity)
                ((MeldungListActivity)context).showProgressBar(false);
        }
    }

    /**
     * Fetches one office's page, parses it, and merges any reports into the list shared by all
     * tasks of the run.
     */
    public static void loadDienststelle(final AsyncDataLoader asyncDataLoader, final Dienststelle dienststelle, final List<EinzelMeldung> einzelMeldungs, final List<Dienststelle> dienststellen) {

        List<EinzelMeldung> dienststelleMeldungs;
        DienststelleParser dienstParser = new DienststelleParser(dienststelle);
        Document doc = dienstParser.fetchDocument();

        // Parser id 0 selects RSS item parsing; any other id uses the report parser.
        if(dienststelle.getParserId()==0) {
            dienststelleMeldungs = dienstParser.parseRssItems(doc);
        }else {
            dienststelleMeldungs = dienstParser.parseMeldungen(doc);
        }
        // A null or empty result adds nothing, but the progress step below still counts this
        // office.
        if( dienststelleMeldungs != null && dienststelleMeldungs.size() > 0) {
            // merge results; several load tasks run in parallel
            synchronized (einzelMeldungs) {
                einzelMeldungs.addAll(dienststelleMeldungs);
            }
        }
                    // Counted once per Dienststelle, whether or not reports were found; the pool
                    // threads count one at a time. publishProgress hands the value to
                    // onProgressUpdate on the UI thread.
                    synchronized (asyncDataLoader) {
                        asyncDataLoader.publishProgress(++asyncDataLoader.progress);
                    }
    }
}
