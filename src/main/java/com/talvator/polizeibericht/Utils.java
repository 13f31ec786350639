/*
 * Gathers app-wide helpers that all work through one weakly held Context: settings kept in a
 * single private preferences file, the last known location, lists of office ids, stored push
 * payloads, the periodic WorkManager sync, the new-reports notification, text-to-speech setup,
 * help dialogs and sharing a report. Each instance method first resolves the context from the
 * WeakReference and returns early, often with a fallback value, when it has been collected.
 * Methods cooperate through that preferences file: adding or removing a single office id clears
 * the last-network-update time that networkUpdateAllowed checks, and the notification method
 * throttles itself on a stored notify time. startTTSinit builds the shared static engine with this
 * object as listener, and the engine then calls onInit to choose its language.
 */
package com.talvator.polizeibericht;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.messaging.RemoteMessage;
import com.talvator.polizeibericht.IO.UpdateWorker;
import com.talvator.polizeibericht.classes.EinzelMeldung;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import app.listeners.CityChoiceClickListener;
import app.listeners.TmpFileFilter;

/**
 * Acts as the TextToSpeech init listener itself, so startTTSinit can pass this and have onInit
 * configure the static engine once it is ready.
 */
public class Utils implements TextToSpeech.OnInitListener {

    /**
     * Held weakly so a Utils kept by long-lived code does not keep an Activity or other Context
     * from being garbage collected; every method that needs it calls get() and handles null.
     */
    public final WeakReference<Context> contextRef;
    /**
     * Shared by all instances and replaced on each startTTSinit call; onInit acts on whichever
     * engine this field holds when the callback arrives.
     */
    public static TextToSpeech tts;

    public Utils(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public static TextToSpeech getGlobalTts() {
        return tts;
    }

    public static void setGlobalTts(TextToSpeech tts) {
        Utils.tts = tts;
    }

    /**
     * Opens the system app details screen for this package, where the user can change permissions
     * and notification settings.
     */
    public final void openAppSettings(){
        Context context = contextRef.get();
        if (context == null) return;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Starts asynchronous engine binding; the engine is not ready for use until onInit reports
     * SUCCESS, and no language is set before that.
     */
    public void startTTSinit() {
        Context context = contextRef.get();
        if (context == null) return;
        tts = new TextToSpeech(context, this);
    }

    /**
     * Deletes every file directly inside Statics.TMP_DIR whose name equals fname exactly;
     * subfolders are not searched and failed deletions are ignored.
     */
    public static void    deleteCachedMediaFile(String fname) {
        if ( Statics.TMP_DIR == null ) return;
        final File tmpFolder = new File(Statics.TMP_DIR);
        // listFiles returns null when the path is not a readable directory, so this guard keeps
        // the loop below from throwing.
        if ( tmpFolder.listFiles() == null ) return;
        for ( File f : tmpFolder.listFiles() ){
            if ( f.getName().equals(fname) )
                f.delete();
        }
    }

    public static void writeCachedLog( String msg ) {}

    /**
     * Makes sure the periodic sync is scheduled when the update check preference is on: it queries
     * WorkManager for work tagged PeriodicSyncWorker and calls setUpdateAlarm(true) only if none
     * is running or enqueued, so repeated calls do not pile up duplicate work.
     */
    public final void checkUpdateAlarm(){
        Context context = contextRef.get();
        if (context == null) return;
        if ( !getBoolPref(R.string.config_key_update_chk, R.bool.config_value_default_update_chk) ){
            return;
        }
        boolean active = false;
        try{
            WorkManager instance = WorkManager.getInstance(context);
            ListenableFuture<List<WorkInfo>> statuses = instance.getWorkInfosByTag("PeriodicSyncWorker");
            // get() blocks the calling thread until WorkManager answers the query.
            List<WorkInfo> workInfoList = statuses.get();
            for (WorkInfo workInfo : workInfoList){
                // Only RUNNING and ENQUEUED count as active; work that has succeeded, failed, been
                // cancelled or is blocked leaves active false and leads to a new schedule.
                if(workInfo.getState() == WorkInfo.State.RUNNING || workInfo.getState() == WorkInfo.State.ENQUEUED){
                    writeCachedLog("Alarm id:"+ workInfo.getId().toString().substring(0,7));
                    active = true;
                }
            }
        } catch (InterruptedException e){
            // An interrupted or failed query leaves active false, so the method goes on to
            // schedule the work anyway.
            e.printStackTrace();
        } catch (ExecutionException e){
            e.printStackTrace();
        } catch (IllegalStateException e) {
            // WorkManager throws IllegalStateException when it is not initialized; the user then
            // sees a toast and nothing is scheduled.
            Toast.makeText(context,
                    context.getString(R.string.error_workmanager_failed), Toast.LENGTH_LONG).show();
            return;
        }

        if ( active ){
            writeCachedLog("Alarm already active");
        }
        else{
            writeCachedLog("Alarm not active, starting");
            setUpdateAlarm( true );
        }
    }

    // Resets last location to 0/0
    public final void resetLastLocation() {
        Context context = contextRef.get();
        if (context == null) return;
        SharedPreferences.Editor e = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE).edit();

        String key_lat = context.getString(R.string.config_key_last_location_lat);
        String key_long = context.getString(R.string.config_key_last_location_long);

        // A preference cannot hold a double, so coordinates are stored as raw long bits; the bits
        // of 0.0 are 0L, the same default getLastLocation reads, so a reset looks just like never
        // having stored a location.
        long bitsLat = Double.doubleToRawLongBits(0);
        long bitsLong = Double.doubleToRawLongBits(0);
        e.putLong(key_lat, bitsLat);
        e.putLong(key_long, bitsLong);
        e.apply();
    }

    /**
     * Shows a single-choice dialog listing the sixteen locations from getCityLocations by their
     * provider name; the selection is handled by CityChoiceClickListener, which receives this
     * Utils.
     */
    public void debugTestFunction() {
        Context context = contextRef.get();
        if (context == null) return;
        AlertDialog.Builder b = new AlertDialog.Builder(context);

        final CharSequence[] charlist = new CharSequence[16];
        for ( int i=0; i<getCityLocations().size(); ++i )
            charlist[i] = getCityLocations().get(i).getProvider();

        // A checked index of -1 means no item starts selected.
        b.setSingleChoiceItems( charlist,
                -1,
                new CityChoiceClickListener(this));
        b.show();
    }

    // Returns the locations of the 16 state capitals
    public final List<Location> getCityLocations(){
        ArrayList<Location> listLoc = new ArrayList<>();

        double[][] coords = new double[][]{
                { 48.7792091, 9.1772106 },  //Stuttgart
                { 48.1549107, 11.541829 },  //Muenchen
                { 52.5068602, 13.4247509 }, //Berlin
                { 52.4009309, 13.0591397 }, //Potsdam
                { 53.0758196, 8.8071646 },  //Bremen
                { 53.5672748, 10.0278345 }, //Hamburg
                { 50.0728638, 8.2483953 },  //Wiesbaden
                { 53.6158492, 11.4007856 }, //Schwerin
                { 52.3797361, 9.7615254 },  //Hannover
                { 51.2384528, 6.8142877 },  //Duesseldorf
                { 49.9654194, 8.2429623 },  //Mainz
                { 49.2471098, 6.9828684 },  //Saarbruecken
                { 51.0763286, 13.7726932 }, //Dresden
                { 52.1260458, 11.6422334 }, //Magdeburg
                { 54.3418225, 10.1257731 }, //Kiel
                { 50.9852338, 11.0149019 }  //Erfurt
        };

        String[] cities = new String[]{
                "Stuttgart", "M\u00fcnchen", "Berlin", "Potsdam", "Bremen",
                "Hamburg", "Wiesbaden", "Schwerin", "Hannover", "D\u00fcsseldorf",
                "Mainz", "Saarbr\u00fccken",  "Dresden", "Magdeburg",
                "Kiel", "Erfurt" };

        // The city name becomes the Location provider string, which is how debugTestFunction gets
        // a label for each entry; coords and cities must stay in the same order and both hold 16
        // items.
        for ( int i=0; i<16; ++i ) {
            Location loc = new Location(cities[i]);
            loc.setLatitude(coords[i][0]);
            loc.setLongitude(coords[i][1]);
            listLoc.add( loc );
        }

        return listLoc;
    }

    /**
     * Returns free space in whole mebibytes, or -1 when the context is gone or the size could not
     * be read.
     */
    public long getFreeStorageInMB() {

        Context context = contextRef.get();
        if (context == null) return -1L;
        long freeSpaceBytes = -1;
        try {
            // From API 26 it asks StorageManager how many bytes can be allocated on the volume
            // holding the app's files directory, which may include cache space the system is able
            // to free.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                StorageManager storageManager = context.getSystemService(StorageManager.class);
                try {
                    freeSpaceBytes = storageManager.getAllocatableBytes(storageManager.getUuidForPath(context.getFilesDir()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Before API 26 it measures the external storage volume with StatFs instead,
                // multiplying block size by available blocks.
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                // The long getters exist from API 18; on older versions the int results are
                // widened to long before multiplying so large volumes do not overflow int.
                long bytesAvailable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                        ? stat.getBlockSizeLong() * stat.getAvailableBlocksLong()
                        : (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
                freeSpaceBytes = bytesAvailable;
            }
            // Integer division truncates: 5,368,709,120 bytes become 5120, and 1,000,000 bytes
            // become 0; values of -1 and 0 are left as they are.
            if (freeSpaceBytes > 0) freeSpaceBytes /= (1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return freeSpaceBytes;
    }

    /**
     * Loads one raw text resource chosen by type and opens it in NotifyDialog: 0 and 1 show
     * release notes under a title built from app name and version, 2 to 5 show help texts with
     * their own titles, and any other type shows a not-found toast.
     */
    public final void showReleaseNotes(int type) {
        Context context = contextRef.get();
        if (context == null) return;
        String msg;
        String title = null;
        boolean show_app_info_btn = false;
        Resources resources = context.getResources();
        switch(type){
            case 1:
                msg = readStream( resources.openRawResource( R.raw.release_notes ) );
                break;
            case 2:
                msg = readStream( resources.openRawResource( R.raw.devices_help ) );
                title = resources.getString(R.string.config_title_other_devs);
                break;
            case 0:
                msg = readStream( resources.openRawResource( R.raw.release_notes_all ) );
                break;
            // Cases 3 to 5 are device-specific help texts; only case 5 also asks the dialog for an
            // app info button.
            case 3:
                msg = readStream( resources.openRawResource( R.raw.huawei_help ) );
                title = resources.getString(R.string.config_title_huawei);
                break;
            case 4:
                msg = readStream( resources.openRawResource( R.raw.samsung_help ) );
                title = resources.getString(R.string.config_title_samsung);
                break;
            case 5:
                msg = readStream( resources.openRawResource( R.raw.xiaomi_help ) );
                title = resources.getString(R.string.config_title_xiaomi);
                show_app_info_btn = true;
                break;
            default:
                msg = null;
        }
        if ( msg != null ){
            Intent intent = new Intent(context, NotifyDialog.class);
            String version = "";
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                // versionName fills the changelog title; if the package lookup fails, version
                // stays empty and the title is formatted with an empty string.
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Types 0 and 1 both get the formatted changelog title; title stays null for them
            // because only cases 2 to 5 set it.
            if ( type < 2  ){
                String temp = String.format(Locale.GERMAN, context.getString(R.string.changelog_title),
                        context.getString(R.string.app_name), version );
                intent.putExtra("title", temp );
            } else {
                intent.putExtra("title", title );
            }

            // These extras carry the text and display options to NotifyDialog, together with the
            // original type.
            intent.putExtra("msg", msg);
            intent.putExtra("show_logo", false);
            intent.putExtra("use_alert", true);
            intent.putExtra("btn_app_info", show_app_info_btn);
            intent.putExtra("type", type);

            context.startActivity(intent);
        } else {
            // Reached only through the default branch, since every listed case sets msg from
            // readStream, which never returns null.
            Toast.makeText(context, R.string.global_err_file_not_found, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reads the whole stream as text line by line and appends a newline after every line, so CRLF
     * endings become plain newlines and non-empty output always ends with one; a null stream gives
     * an empty string, and a read error returns whatever was read before it.
     */
    public final String readStream( InputStream is ) {
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            if (is != null) {
                isr = new InputStreamReader(is);
                br = new BufferedReader(isr);
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            }
        } catch ( FileNotFoundException e ){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing either reader also closes the wrapped stream, so the resource stream opened
            // by the caller is released here.
            try {
                if ( isr != null )
                    isr.close();
                if ( br != null )
                    br.close();
            } catch (IOException e){
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    // Updates the location shared preference
    public final void storeLastLocation(Location location) {
        // A null location is ignored, leaving the previously stored value in place.
        if ( location == null )
            return;

        Context context = contextRef.get();
        if (context == null) return;

        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE).edit();

        String key_lat = context.getString(R.string.config_key_last_location_lat);
        String key_long = context.getString(R.string.config_key_last_location_long);

        // Raw long bits keep the double exact, since preferences have no double type;
        // getLastLocation reverses this with longBitsToDouble.
        long bitsLat = Double.doubleToRawLongBits(location.getLatitude());
        long bitsLong = Double.doubleToRawLongBits(location.getLongitude());

        editor.putLong(key_lat, bitsLat);
        editor.putLong(key_long, bitsLong);
        editor.apply();
    }

    // Get the last location from shared preferences
    public final Location getLastLocation() {
        Context context = contextRef.get();
        if (context == null) return null;
        double lat, longitude;

        // Never returns null while the context exists: with nothing stored both keys default to
        // 0L, which decodes to 0.0, so callers get a 0/0 location under provider "pref".
        Location locSP = new Location("pref");

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE);
        String key_lat = context.getString(R.string.config_key_last_location_lat);
        String key_long = context.getString(R.string.config_key_last_location_long);

        long bitsLat = prefs.getLong(key_lat, 0);
        lat = Double.longBitsToDouble(bitsLat);

        long bitsLong = prefs.getLong(key_long, 0);
        longitude = Double.longBitsToDouble(bitsLong);

        locSP.setLatitude(lat);
        locSP.setLongitude(longitude);
        return locSP;
    }

    /**
     * True only when an active network exists and reports connected; a network that is still
     * connecting counts as offline.
     */
    public final boolean isNetworkConnected() {
        Context context = contextRef.get();
        if (context == null) return false;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * False when the premium key is absent, when it is stored as false, or when the context is
     * gone.
     */
    public final boolean isPremium(){
        Context context = contextRef.get();
        if (context == null) return false;
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE);
        boolean premium = false;
        if ( prefs.contains(context.getString(R.string.config_key_premium)) )
            premium = prefs.getBoolean(context.getString(R.string.config_key_premium), false);
        return premium;
    }


    // e.g.; Functions returns dienststellen ids by its key
    public List<Integer> getDienstellenPreference(String preferenceKey){
        ArrayList<Integer> officeIds = new ArrayList<>();
        Context context = contextRef.get();
        if (context == null) return officeIds;
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE);
        // Ids are kept as a string set because preferences store no integer sets; a missing key
        // yields the empty default and thus an empty list.
        Set<String> entries = prefs.getStringSet(preferenceKey, new HashSet<String>());
        if (entries == null) return officeIds;
        for( String id : entries){
            // Every stored entry must be a decimal integer, otherwise parseInt throws
            // NumberFormatException; list order follows set iteration and is not defined.
            officeIds.add(Integer.parseInt(id));
        }
        return officeIds;
    }

    //If auto_list, clear all entries which are already in custom_list.
    public void setDienststellenPreference( List<Integer> dienstellenIds, String listKey, boolean clearFirst ){

        Context context = contextRef.get();
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE);
        String customListKey = context.getString(R.string.config_key_custom_list_office);
        String autoListKey = context.getString(R.string.config_key_auto_list_office);

        // apply() updates the in-memory preferences at once, so the read just below already sees
        // the list as empty.
        if ( clearFirst ){
            prefs.edit().remove(listKey).apply();
        }

        Set<String> officeIds = prefs.getStringSet(listKey, new HashSet<String>());
        if ( officeIds == null ) return;
        // The set returned by getStringSet must not be modified in place, so changes go into a
        // copy that is then written back.
        Set<String> entries = new HashSet<>(officeIds);

        // With null ids nothing is written; if clearFirst was set, the list stays removed.
        if ( dienstellenIds == null ) return;
        for( Integer id :  dienstellenIds){
            entries.add(String.valueOf(id));
        }

        // Example: custom list {3}, stored auto list {1}, new ids [2, 3]: entries becomes {1, 2,
        // 3}, and after dropping ids found in the custom list {1, 2} is stored. Lists under any
        // other key are stored unfiltered.
        if ( listKey.equals(autoListKey) ){
            //cleanup all entries, which are already found in custom_list
            Set<String> customOfficeIds = prefs.getStringSet(customListKey, new HashSet<String>());
            if(customOfficeIds == null) return;
            Set<String> customOfficeIdsCopy;
            customOfficeIdsCopy = new HashSet<>(customOfficeIds);
            Set<String> autoListTmp = new HashSet<>(entries);
            for(String id : entries){
                if ( customOfficeIdsCopy.contains(id) ) {
                    autoListTmp.remove(id);
                }
            }
            entries = autoListTmp;
        }

        prefs.edit().putStringSet(listKey, entries).apply();
    }

    /**
     * Adds one id to the list under listKey; re-adding an id that is already there leaves the set
     * unchanged but still sets the flags below.
     */
    public void storeDienststellenPreference( int dienststellenId, String listKey ){
        Context context = contextRef.get();
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE);

        Set<String> officeIds = prefs.getStringSet(listKey, new HashSet<String>());
        if ( officeIds == null ) return;
        Set<String> entries = new HashSet<>(officeIds);

        entries.add(String.valueOf(dienststellenId));

        prefs.edit().putStringSet(listKey, entries).apply();
        // Setting the dst_dirty flag and removing the last network update time makes
        // networkUpdateAllowed return true on its next call, since a missing time reads as 0.
        prefs.edit().putBoolean(context.getString(R.string.config_key_dst_dirty), true).apply();
        prefs.edit().remove(context.getString(R.string.config_key_last_network_update)).apply();
    }

    /**
     * Removes one id from the list under listKey; removing an id that is not there still rewrites
     * the list, sets the dirty flag and clears the last update time.
     */
    public void removeSingleDienststellePreference(int dienststellenId, String listKey ){

        Context context = contextRef.get();
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE);

        Set<String> officeIds = prefs.getStringSet(listKey, new HashSet<String>());
        if ( officeIds == null ) return;
        Set<String> entries = new HashSet<>(officeIds);

        entries.remove(String.valueOf(dienststellenId));
        prefs.edit().putStringSet(listKey, entries).apply();
        prefs.edit().putBoolean(context.getString(R.string.config_key_dst_dirty), true).apply();

        prefs.edit().remove(context.getString(R.string.config_key_last_network_update)).apply();
    }

    /**
     * Keeps a push message only when it has a notification part and a key_fcm_url data entry;
     * title, body and url are written together in one apply.
     */
    public void storeFCMPayload(RemoteMessage rm ){
        if ( rm == null || rm.getNotification() == null || rm.getData().get("key_fcm_url") == null )
            return;
        Context context = contextRef.get();
        if (context == null) return;

        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE).edit();
        String key_url      = context.getString(R.string.config_key_fcm_payload_url);
        String key_msg      = context.getString(R.string.config_key_fcm_payload_msg);
        String key_title    = context.getString(R.string.config_key_fcm_payload_title);

        editor.putString(key_url, rm.getData().get("key_fcm_url"));
        editor.putString(key_msg, rm.getNotification().getBody());
        editor.putString(key_title, rm.getNotification().getTitle());
        editor.apply();
    }

    /**
     * Returns index 0 title, 1 body and 2 url, with empty strings for anything not stored, or null
     * when the context is gone.
     */
    public String[] getFCMPayload(){
        Context context = contextRef.get();
        if (context == null) return null;
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE);

        String key_url      = context.getString(R.string.config_key_fcm_payload_url);
        String key_msg      = context.getString(R.string.config_key_fcm_payload_msg);
        String key_title    = context.getString(R.string.config_key_fcm_payload_title);

        String[] res = new String[3];
        res[0] = prefs.getString(key_title, "");
        res[1] = prefs.getString(key_msg,   "");
        res[2] = prefs.getString(key_url,   "");

        return res;
    }

    /**
     * Removes all three payload keys in one apply, after which getFCMPayload returns three empty
     * strings.
     */
    public void clearFCMPayload(){
        Context context = contextRef.get();
        if (context == null) return;
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE).edit();

        String key_url      = context.getString(R.string.config_key_fcm_payload_url);
        String key_msg      = context.getString(R.string.config_key_fcm_payload_msg);
        String key_title    = context.getString(R.string.config_key_fcm_payload_title);

        editor.remove(key_url);
        editor.remove(key_msg);
        editor.remove(key_title);

        editor.apply();
    }

    /**
     * Deletes every file in Statics.TMP_DIR that TmpFileFilter.INSTANCE accepts; a missing or
     * unreadable folder makes listFiles return null and ends the method.
     */
    public final void    deleteTmpFiles(){
        if ( Statics.TMP_DIR == null ) return;
        final File tmpFolder = new File(Statics.TMP_DIR);
        if ( tmpFolder.listFiles(TmpFileFilter.INSTANCE) == null ) return;
        for ( File f : tmpFolder.listFiles(TmpFileFilter.INSTANCE) ){
            f.delete();
        }
    }

    /**
     * Records the current wall-clock time in milliseconds as the last network update, the value
     * networkUpdateAllowed compares against.
     */
    public void    setLastNetworUpdateTime(){
        Context context = contextRef.get();
        if (context == null) return;
        context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE).edit().
                putLong(context.getString(R.string.config_key_last_network_update),System.currentTimeMillis()).
                apply();
    }

    /**
     * Allows a network update unless one was recorded less than 15 whole seconds ago.
     */
    public boolean networkUpdateAllowed(){
        Context context = contextRef.get();
        if (context == null) return false;
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE);

        long val = sp.getLong(context.getString(R.string.config_key_last_network_update), 0);
        long delta = System.currentTimeMillis() - val;
        delta = delta / 1000;
        // Example: a last update 14,999 ms ago gives delta 14 and returns false; 15,000 ms gives
        // 15 and returns true. A stored 0, the default after the key is removed, always allows the
        // update, and a clock set backwards gives a negative delta that also blocks.
        if ( val != 0 && delta < 15 ){
            Log.e("Utils", "networkUpdateAllowed: FALSE:" + delta + "/15");
            return false;
        }
        return true;
    }


    //Returns preference value. If not set, returns default value defined in resources
    public final int getIntPref(int key, int  defaultRes){
        Context context = contextRef.get();
        // Returns 1, not the resource default, when the context is gone.
        if (context == null) return 1;
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE);
        String strKey = context.getString(key);
        // The stored int wins; the integer resource defaultRes is read only as the fallback.
        return preferences.getInt(strKey, context.getResources().getInteger(defaultRes));
    }

    public void setIntPref(int key, int val ){
        Context context = contextRef.get();
        if (context == null) return;
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE);
        sp.edit().putInt(context.getString(key), val).apply();
    }

    public final String getStringPref(int key, int  defaultRes){
        Context context = contextRef.get();
        // An empty string is returned when the context is gone.
        if (context == null) return "";
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE);
        String strKey = context.getString(key);
        return preferences.getString(strKey, context.getString(defaultRes));
    }

    // Returns the url with the largest width descriptor of a srcset attribute
    public String getBiggestSrcSeturl(String srcset){
        // Expects comma-separated candidates of a URL and a width descriptor: "a.jpg 320w, b.jpg
        // 640w" gives widths 320 and 640 and returns b.jpg.
        String[] candidates = srcset.split(",");
        String[][] entries = new String[candidates.length][2];
        for ( int i=0; i<candidates.length; i++ ){
            // Each candidate must contain a space after its URL, otherwise index 1 throws
            // ArrayIndexOutOfBoundsException; an empty srcset fails the same way.
            entries[i][0] = candidates[i].trim().split(" ")[0];
            entries[i][1] = candidates[i].trim().split(" ")[1];
        }
        for ( int i=0; i<entries.length; i++ ){
            // Only a trailing w is stripped; a density descriptor such as 2x stays and makes
            // Integer.valueOf throw NumberFormatException.
            if ( entries[i][1].endsWith("w") )
                entries[i][1] = entries[i][1].subSequence(0, entries[i][1].length() - 1).toString();
        }
        TreeMap<Integer, String> widthToUrl = new TreeMap<>();
        for ( int i=0; i<entries.length; i++ ){
            // The TreeMap sorts by width; when two candidates share a width, the later one
            // replaces the earlier.
            widthToUrl.put(Integer.valueOf(entries[i][1]), entries[i][0]);
        }
        // The last entry of the TreeMap holds the largest width.
        return widthToUrl.lastEntry() != null && widthToUrl.lastEntry().getValue() != null
                ? widthToUrl.lastEntry().getValue() : "";
    }

    //Returns preference value. If not set, returns default value defined in resources
    public boolean getBoolPref( int key, int  defaultRes){
        Context context = contextRef.get();
        // Returns false, not the resource default, when the context is gone.
        if (context == null) return false;
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE);
        String strKey = context.getString(key);
        return preferences.getBoolean(strKey, context.getResources().getBoolean(defaultRes));
    }

    //Sets the value for key
    public void setBoolPref( int key, boolean val ){
        Context context = contextRef.get();
        if (context == null) return;
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE);
        // apply() writes to disk in the background, but the new value is visible to reads in this
        // process immediately.
        preferences.edit().putBoolean(context.getString(key), val).apply();
    }

    /**
     * Posts the new-reports notification for num items unless the last one was posted less than
     * the configured schedule ago, then records the current time as the last notify time.
     */
    public final void showNewMeldungenNotification(int num) {
        Context context = contextRef.get();
        if (context == null) return;
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE);
        long letztesMal = preferences.getLong(context.getString(R.string.config_key_last_notify_time), 0);
        long now = System.currentTimeMillis();

        // The schedule preference holds milliseconds as a string; it must parse as a long or
        // parseLong throws NumberFormatException.
        String sched = preferences.getString(context.getString(R.string.config_key_notify_schedule), context.getString(R.string.config_value_default_notify_intervall));
        long notifySchedule = 0;

        if(sched != null)
            notifySchedule = Long.parseLong(sched);

        // Example: schedule 600,000 ms and last notify at T; at T+300,000 prev is T-300,000, not
        // after T, so the method returns; at T+700,000 prev is T+100,000 and the notification is
        // posted. A stored 0 always lets the call through.
        if ( letztesMal > 0 ) {
            long prev = now - notifySchedule;

            if ( prev <= letztesMal ) {
                writeCachedLog("(now-notifySchedule)>lastUpdate =" + (prev > letztesMal) + " exit" );
                return;
            }
            writeCachedLog("(now-notifySchedule)>lastUpdate =" + (prev > letztesMal) + " notify" );

        }else{
            writeCachedLog(" lastUpdate == 0, continue " );
        }
        // The urgent setting decides sound, priority and which of two channels is used.
        boolean wantUrgentNotification = preferences.getBoolean(context.getString(R.string.config_key_high_prio_notify), context.getResources().getBoolean(R.bool.config_value_default_high_prio_notify));

        String text = "";
        // Exactly 1 uses the singular text; any other count, 0 included, is prefixed with the
        // number.
        if ( num == 1 )
            text = context.getString(R.string.notify_user_message_singular);
        else
            text = num + " " + context.getString(R.string.notify_user_message);

        Context contextTmp = contextRef.get();
        if ( contextTmp != null ) {
            int priority;
            Uri notifySound = null;
            // Urgent mode uses the default notification sound with PRIORITY_MAX; otherwise the
            // sound stays null and the priority is PRIORITY_LOW.
            if ( wantUrgentNotification ) {
                notifySound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                priority = NotificationCompat.PRIORITY_MAX;
            } else {
                priority = NotificationCompat.PRIORITY_LOW;
            }
            String channel = "";
            // Notification channels exist only from API 26; there the channel's importance, sound
            // and lights govern the notification, while the builder's priority and sound apply on
            // older versions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) contextTmp.getSystemService(Context.NOTIFICATION_SERVICE);

                AudioAttributes attributes = null;
                if ( wantUrgentNotification )
                    attributes  = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                NotificationChannel mChannel;
                // Each urgency level has its own fixed channel id, and the id chosen further down
                // must match the one created here.
                if ( wantUrgentNotification ) {
                    mChannel = new NotificationChannel( "com.talvator.polizeibericht.notifychannelid_high", "Neue Meldungen - Priorit\u00e4t hoch", NotificationManager.IMPORTANCE_HIGH);
                } else {
                    mChannel = new NotificationChannel( "com.talvator.polizeibericht.notifychannelid_low", "Neue Meldungen - Priorit\u00e4t niedrig", NotificationManager.IMPORTANCE_LOW);
                }
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.BLUE);
                mChannel.enableVibration(false);
                mChannel.setSound(notifySound, attributes);

                notificationManager.createNotificationChannel(mChannel);
            }

            // This id must equal the channel created above for the same setting; below API 26 it
            // is ignored.
            if ( wantUrgentNotification ) {
                channel = "com.talvator.polizeibericht.notifychannelid_high";
            } else {
                channel = "com.talvator.polizeibericht.notifychannelid_low";
            }

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(contextTmp, channel )
                            .setSmallIcon(R.drawable.polizeistern_notify_96x96)
                            .setContentTitle(contextTmp.getString(R.string.app_name) + " " + contextTmp.getString(R.string.update))
                            .setContentText(text)
                            .setSound(notifySound)
                            .setPriority(priority);
            // Tapping the notification opens MeldungListActivity.
            Intent resultIntent = new Intent(contextTmp, MeldungListActivity.class);

            // addParentStack places the activity's declared parent activities beneath it, so Back
            // from the opened list walks up that chain.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(contextTmp);
            stackBuilder.addParentStack(MeldungListActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0 and refreshes it;
            // FLAG_IMMUTABLE is added only where the constant exists, API 23 and up.
            int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                    PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            flag
                    );
            builder.setContentIntent(resultPendingIntent);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(contextTmp);

            // Posting under a fixed id replaces any earlier notification from this method instead
            // of stacking them.
            notificationManager.notify(42, builder.build());
        }

        // The time is written after posting and only when the throttle check above let the call
        // through.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(context.getString(R.string.config_key_last_notify_time), System.currentTimeMillis() );
        editor.apply();

    }

    // Cancels the periodic sync work and, if enabled, schedules it again with the configured interval
    public final void setUpdateAlarm( boolean enabled ) throws IllegalStateException {
        Context context = contextRef.get();
        if (context == null) return;
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE);
        try {
            // Existing sync work is cancelled before enqueueing, so the new request replaces the
            // old one instead of running beside it.
            if ( enabled ) {
                WorkManager.getInstance(context).cancelAllWorkByTag("PeriodicSyncWorker");
                String interval = preferences.getString(context.getString(R.string.config_key_update_intervall),
                        context.getString(R.string.config_value_default_update_intervall));
                // A null interval string returns after the old work was already cancelled, leaving
                // no sync scheduled.
                if ( interval == null ) return;
                // The preference holds milliseconds and must parse as an int; WorkManager raises
                // any interval below its 15-minute minimum to that minimum.
                int intervalMillis = Integer.parseInt(interval);
                Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();
                // The sync runs only with a connected network, and a retried run waits 30 seconds
                // first, with the wait doubling for each further retry.
                WorkRequest request = new PeriodicWorkRequest.Builder(UpdateWorker.class, intervalMillis, TimeUnit.MILLISECONDS)
                        .setConstraints(constraints)
                        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30000L, TimeUnit.MILLISECONDS)
                        .addTag("PeriodicSyncWorker")
                        .build();
                WorkManager.getInstance(context).enqueue(request);
            } else {
                // Disabling just cancels every work item with the tag.
                WorkManager.getInstance(context).cancelAllWorkByTag("PeriodicSyncWorker");
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from WorkManager is shown as a toast instead of reaching
            // the caller.
            Toast.makeText(context,
                    context.getString(R.string.error_workmanager_failed), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Called by the engine once binding finishes; on SUCCESS it applies the language from the tts
     * language preference, falling back to German and offering a data install when that language
     * is missing or unsupported.
     */
    @Override
    public void onInit(int status) {
        Context context = contextRef.get();
        if (context == null) return;

        String lang;
        lang = getStringPref(R.string.config_key_tts_lang, R.string.config_value_default_tts_lang);

        if (status == TextToSpeech.SUCCESS) {
            // The preference string is taken as a bare language code such as "en" or "de"; no
            // country is set.
            Locale locale = new Locale(lang);
            // Any result other than these four leaves the engine's current language unchanged and
            // shows no toast.
            if ( tts.isLanguageAvailable( locale ) == TextToSpeech.LANG_COUNTRY_AVAILABLE
                    || tts.isLanguageAvailable( locale ) == TextToSpeech.LANG_AVAILABLE  ){
                tts.setLanguage(locale);
            } else if(tts.isLanguageAvailable( locale ) == TextToSpeech.LANG_MISSING_DATA
                    || tts.isLanguageAvailable( locale ) == TextToSpeech.LANG_NOT_SUPPORTED  ) {
                // German is set as the fallback before the user is told which language failed.
                tts.setLanguage(Locale.GERMAN);
                String tmp = locale.getDisplayLanguage();
                Toast.makeText(context,  String.format(context.getString(R.string.err_tts_lang_not_supported),
                        tmp), Toast.LENGTH_LONG).show();
                try {
                    android.util.Log.e("Utils", "TTS init  startActivity(installIntent)");
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    // ACTION_INSTALL_TTS_DATA asks the engine to offer a voice data download; if
                    // starting it throws, the exception is only logged.
                    context.startActivity(installIntent);
                } catch (Exception e) {
                    android.util.Log.e("Utils", "TTS Err " + "installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)" + e.getMessage());
                }
            }
        } else {
            // Any non-SUCCESS status only shows a short toast; the engine in tts is left as
            // created.
            Toast.makeText(context, R.string.err_tts_not_supported, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds a plain-text share message from a report and opens the system chooser.
     */
    public void shareReport(EinzelMeldung meldung) {

        Context context = contextRef.get();
        if (context == null) return;

        // A null report or null title ends silently, while a null text shows an error toast first.
        if ( meldung == null )
            return;
        if ( meldung.getText() == null ){
            Toast.makeText(context,  context.getString(R.string.error_share_meldung), Toast.LENGTH_LONG).show();
            return;
        }
        if ( meldung.getTitle() == null ){
            return;
        }

        // An over-long text only triggers a warning; the full text is still shared.
        if ( meldung.getText().length() >= Statics.MAX_TEXT_LENGTH_WHATSAPP ){
            Toast.makeText(context,  context.getString(R.string.warning_share_meldung_size_wa), Toast.LENGTH_LONG).show();
        }

        String msgbuild = "";
        msgbuild += meldung.getTitle() + "\n\n";
        // Html.fromHtml turns the HTML body into plain text, dropping tags and decoding entities;
        // the message is title, blank line, text, blank lines, a footer with the app name and
        // three link strings.
        msgbuild += Html.fromHtml(meldung.getText()).toString() + "\n\n\n\n";
        msgbuild += context.getString(R.string.sharetext_footer) + ": " + context.getString(R.string.app_name) + "\n\n";
        msgbuild += context.getString(R.string.playstore_link) + "\n";
        msgbuild += context.getString(R.string.hms_link) + "\n";
        msgbuild += context.getString(R.string.blog_link) + "\n";


        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, msgbuild);
        intent.setType("text/plain");

        // createChooser makes the system ask for a target app each time, titled with the
        // teilen_titel string.
        context.startActivity(Intent.createChooser(intent, context.getResources().getText(R.string.teilen_titel)));

    }
}
