/*
 * Background job that fetches police reports for the offices the user selected, stores them and
 * raises an unread counter. doWork merges two office ID lists from preferences, checks whether a
 * network update is allowed, stores the update time and then calls doInBackground on the worker's
 * own thread. doInBackground fetches and parses each office's page, saves all reports, trims
 * storage by the configured size and deletes the cached media of deactivated reports, returning an
 * insert count or -1. On success onPostExecute adds that count to the stored unread total and
 * sends an in-app broadcast. A -1 becomes Result.retry().
 */
package com.talvator.polizeibericht.IO;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.talvator.polizeibericht.Datenbank;
import com.talvator.polizeibericht.R;
import com.talvator.polizeibericht.Statics;
import com.talvator.polizeibericht.Utils;
import com.talvator.polizeibericht.classes.Dienststelle;
import com.talvator.polizeibericht.classes.EinzelMeldung;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.jsoup.nodes.Document;

public class UpdateWorker extends Worker {
    public final Utils utils;

    public UpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        utils = new Utils(context);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Stays failure when both office lists are empty or networkUpdateAllowed() returns false,
        // so WorkManager sees those runs as failed.
        Result result = Result.failure();
        if (null == utils) {
            return result;
        }
        //liste aktiver Dienststellen

        List<Integer> autoListOffices = utils.getDienstellenPreference(
                getApplicationContext().getString(R.string.config_key_auto_list_office));
        List<Integer> customListOffices = utils.getDienstellenPreference(
                getApplicationContext().getString(R.string.config_key_custom_list_office));

        if (customListOffices.size() > 0) {
            // Custom offices are appended to the auto list, so an ID can appear twice: auto [3, 5]
            // plus custom [5, 9] gives [3, 5, 5, 9]; doInBackground removes the duplicate.
            autoListOffices.addAll(customListOffices);
        }
        //initialisierung eines Arrays von DienststelleParser anhand obiger Liste
        if (autoListOffices.size() > 0) {
            if (autoListOffices.size() > 0) {
                if (utils.networkUpdateAllowed()) {
                    // The time is stored before fetching starts, so it is recorded even when the
                    // run ends in retry.
                    utils.setLastNetworUpdateTime();
                    Utils.writeCachedLog("UpdateWorkerdoWork() execute async: GO");
                    Integer numberOfInserts = doInBackground(autoListOffices.toArray(new Integer[0]));
                    // -1 means no report was parsed from any office; retry lets WorkManager run
                    // the job again under its backoff policy, and onPostExecute is skipped.
                    if (numberOfInserts == -1) {
                        result = Result.retry();
                    } else {
                        result = Result.success();
                        onPostExecute(numberOfInserts);
                    }
                }
            }
        } else {
            // kein update notwendig
        }

        return result;
    }


    private Integer doInBackground(Integer... params) {


        Datenbank datenbank;
        Context context = getApplicationContext();

        List<EinzelMeldung> allNewsList = new ArrayList<>();
        datenbank = Datenbank.getInstance(context);

        // Going through a HashSet drops duplicate IDs, so [3, 5, 5, 9] becomes three IDs; the
        // list's order follows the set, not the input.
        List<Integer> cleanParams = new ArrayList<>(new HashSet<>(Arrays.asList(params)));
        List<Dienststelle> convertedDienstelle =
                datenbank.getConvertedDienstelle(cleanParams);

        for (Dienststelle dienststelle : convertedDienstelle) {

            DienststelleParser dienststelleParser = new DienststelleParser(dienststelle);
            List<EinzelMeldung> einzelMeldungList = null;
            Document currentDoc = dienststelleParser.fetchDocument();
            // Parser ID 0 reads the fetched document as RSS items; any other value parses it with
            // parseMeldungen.
            if (dienststelle.getParserId() == 0) {
                einzelMeldungList = dienststelleParser.parseRssItems(currentDoc);
            } else {

                einzelMeldungList = dienststelleParser.parseMeldungen(currentDoc);

            }
            //Liste zur Hauptliste hinzufuegen
            if (einzelMeldungList != null) {
                if (einzelMeldungList.size() > 0) {
                    allNewsList.addAll(einzelMeldungList);
                }
            }
        }


        // Stays -1 only when no office produced a report, which doWork turns into retry.
        int counter = -1;
        if (allNewsList.size() > 0) {
            Utils.writeCachedLog("UpdateWorker doInBackground got: " + allNewsList.size() + " items");

            // The first entry of the array from putMultiEinzelMeldung becomes the count later
            // added to the unread total.
            counter = datenbank.putMultiEinzelMeldung(allNewsList)[0];

            String storageSizeKey = context.getString(R.string.config_key_office_storage_size);
            String defaultSize = context.getString(R.string.config_value_default_storage_size);
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.pref_filename),
                    Context.MODE_PRIVATE
            );
            // The storage size is read as a string, with the resource value as default, and handed
            // unchanged to deactivateNews.
            String storageSize = sharedPreferences.getString(storageSizeKey, defaultSize);

            int changedNews = datenbank.deactivateNews(storageSize);
            // Media cleanup runs only when at least one report was deactivated; each returned name
            // is removed from the media cache.
            if (changedNews > 0) {
                List<String> mediaNames = datenbank.deleteMediaOfDeactivatedNews();
                for (String mediaName : mediaNames) {
                    Utils.deleteCachedMediaFile(mediaName);
                }
            }


        } else {
            Utils.writeCachedLog("UpdateWorker*ERR* got: " + allNewsList.size() + " items");
            Log.e(UpdateWorker.class.getSimpleName(), " *ERR* got: " + allNewsList.size() + " items");
        }
        return counter;

    }



    /**
     * Adds the insert count to the stored unread total: a stored 4 and 3 inserts give 7. A -1
     * leaves the total untouched and sends no broadcast.
     */
    protected void onPostExecute(Integer numberOfInserts) {
        if (numberOfInserts == -1) {
            return;
        }


        Context mContext = getApplicationContext();
        SharedPreferences prefs;
        prefs = mContext.getSharedPreferences(mContext.getString(R.string.pref_filename), Context.MODE_PRIVATE);

        int old_messages = prefs.getInt(mContext.getString(R.string.config_key_new_messages), 0);
        Utils.writeCachedLog("UpdateWorker onPostExecute old unread msg count:" + old_messages);
        old_messages = old_messages + numberOfInserts;
        // apply() writes the new total in the background and does not report errors.
        prefs.edit().putInt(mContext.getString(R.string.config_key_new_messages), old_messages).apply();
        Utils.writeCachedLog("UpdateWorker onPostExecute new unread msg count:" + old_messages);

        Intent intent = new Intent();
        // Setting the package restricts delivery to receivers in this app; an ordered broadcast
        // reaches them one at a time in priority order.
        intent.setPackage(mContext.getPackageName());
        intent.setAction(Statics.UPDATE_OR_NOTIFY_BROADCAST);
        mContext.sendOrderedBroadcast(intent, null);


    }
}
