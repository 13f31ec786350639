package com.talvator.polizeibericht.IO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkerParameters;

import com.talvator.polizeibericht.Datenbank;
import com.talvator.polizeibericht.R;
import com.talvator.polizeibericht.TestSite;

import java.util.Collections;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Boot schedules the periodic UpdateWorker, which fetches and stores; BootAlarmReceiver notifies. */
@RunWith(RobolectricTestRunner.class)
public class UpdateWorkerTest {

    /**
     * The action the receiver handles; it is sent scoped to this package.
     */
    private static final String UPDATE_ACTION = "com.talvator.polizeibericht.action.UPDATE_OR_NOTIFY_BROADCAST";

    private Application app;
    private SharedPreferences prefs;
    private NotificationManager notifications;
    private TestSite site;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getString(R.string.pref_filename), Context.MODE_PRIVATE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The local site is started before every test and stopped in stopSite.
        site = TestSite.start();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    @Test
    public void bootScheduledUpdateFetchesStoresAndNotifiesWithCount() throws Exception {
        site.report(12415, 5001, "POL-K: Unfall in Ehrenfeld", "01.05.2024 10:30", "Köln (ots) - Ein Radfahrer stürzte.");
        site.report(12415, 5002, "POL-K: Einbruch in Nippes", "02.05.2024 08:15", "Köln (ots) - Unbekannte brachen ein.");
        // Only office 12415 is chosen, so the worker fetches just its two reports.
        chooseOffice();
        // online on a validated network, the update's constraint
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the active network the wifi, internet and validated capabilities, so the work's
        // network constraint counts as met.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), new NetworkCapabilities.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The test polls up to 100 times, 100 ms apart, for about 10 s in all. It idles the main
        // looper on each round so posted broadcasts and callbacks run, and stops at the first
        // notification.
        for (int i = 0; i < 100 && shadowOf(notifications).size() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, shadowOf(notifications).size());
        // The notification has id 42, and its text is the count followed by the message, so two
        // new reports give "2 " plus the message.
        Notification notification = shadowOf(notifications).getNotification(42);
        assertEquals("2 " + app.getString(R.string.notify_user_message),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Both fetched reports are stored under newsroom 12415.
        assertEquals(2, Datenbank.getInstance(app).getMultiEinzelMeldungByRoomID(12415, false).size());
    }

    @Test
    public void workerFailsWithoutOfficesRetriesOnEmptyFetchAndIsThrottled() {
        // With no office chosen the worker fails at once. Once an office is chosen, an empty fetch
        // asks for a retry.
        assertEquals(Result.failure(), newWorker().doWork());
        chooseOffice();                                           // the site holds nothing for it
        assertEquals(Result.retry(), newWorker().doWork());
        assertEquals(Result.failure(), newWorker().doWork());     // within 15 s of the last fetch
    }

    @Test
    public void receiverNotifiesOnlyForNewReportsWithNotificationsOn() {
        // The flag starts false and no new-report count is stored; the broadcast posts nothing and
        // leaves the flag false.
        prefs.edit().putBoolean(app.getString(R.string.config_key_db_dirty), false).commit();
        sendUpdateBroadcast();                                    // no new reports counted
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(false, prefs.getBoolean(app.getString(R.string.config_key_db_dirty), true));

        // With three new reports but notifications switched off, nothing is posted, yet the
        // database-changed flag is set.
        prefs.edit().putInt(app.getString(R.string.config_key_new_messages), 3)
                .putBoolean(app.getString(R.string.config_key_notify_chk), false).commit();
        sendUpdateBroadcast();
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(prefs.getBoolean(app.getString(R.string.config_key_db_dirty), false));
    }

    private void chooseOffice() {
        prefs.edit().putStringSet(app.getString(R.string.config_key_custom_list_office), Collections.singleton("12415")).commit();
    }

    private UpdateWorker newWorker() {
        // The worker is built directly, with a random id, empty input, no tags and run attempt 0,
        // so doWork can be called synchronously without WorkManager scheduling it.
        return new UpdateWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, null, null, null, null, null));
    }

    private void sendUpdateBroadcast() {
        // An ordered broadcast goes to this package only, and the main looper is idled so the
        // receiver has run before the assertions.
        app.sendOrderedBroadcast(new Intent(UPDATE_ACTION).setPackage(app.getPackageName()), null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
