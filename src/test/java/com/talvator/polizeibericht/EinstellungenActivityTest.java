/*
 * Opens the settings screen from the list's drawer and checks that settings changed there take
 * effect on the rest of the app. The list limit cuts the shown reports. The update switch and
 * interval reschedule or cancel the periodic sync work in WorkManager. Help entries open
 * NotifyDialog, and switching auto mode off offers the located offices for the own list. Values
 * are changed through choose, which imitates the ListPreference dialog: it calls the change
 * listener first and stores the value only if the listener accepts. Listener side effects such as
 * rescheduling therefore run as they would on a device.
 */
package com.talvator.polizeibericht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.material.navigation.NavigationView;
import com.talvator.polizeibericht.classes.EinzelMeldung;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen opened from the list's drawer: list limit, update interval, help texts. */
@RunWith(RobolectricTestRunner.class)
public class EinstellungenActivityTest extends ListScreenTestBase {

    /**
     * Fires the drawer's settings item and stops the list, so a test can later restart it, then
     * builds the settings activity the list launched.
     */
    private ActivityController<EinstellungenActivity> openSettings(ActivityController<MeldungListActivity> list) {
        ((NavigationView) list.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        list.pause().stop();
        return follow(list.get(), EinstellungenActivity.class);
    }

    /**
     * The shown preference fragment lives in android.R.id.content; it is looked up on every call
     * because opening the help entry replaces it.
     */
    private static PreferenceFragmentCompat shown(ActivityController<EinstellungenActivity> settings) {
        return (PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** What the list preference's dialog does when the user picks a value. */
    private static void choose(PreferenceFragmentCompat f, int key, String value) {
        ListPreference p = f.findPreference(f.getString(key));
        // A listener returning false vetoes the change and leaves the stored value untouched, as
        // the real dialog would.
        if (p.callChangeListener(value)) p.setValue(value);
    }

    private List<WorkInfo> enqueuedSyncWork() throws Exception {
        List<WorkInfo> enqueued = new ArrayList<>();
        // Only ENQUEUED entries count, because cancelled work stays in WorkManager's records under
        // its tag with state CANCELLED.
        for (WorkInfo w : WorkManager.getInstance(ctx).getWorkInfosByTag("PeriodicSyncWorker").get())
            if (w.getState() == WorkInfo.State.ENQUEUED) enqueued.add(w);
        return enqueued;
    }

    @Test
    public void listLimitAndUpdateIntervalTakeEffect() throws Exception {
        offices(12415);
        EinzelMeldung[] stories = new EinzelMeldung[120];
        for (int i = 0; i < stories.length; i++)
            stories[i] = story(i + 1, 12415, String.format("2024-03-01T%02d:%02d:00", i / 60, i % 60), "Meldung " + i, false);
        seed(stories);
        ActivityController<MeldungListActivity> list = startList();
        // Without a limit all 120 stories show, and starting the list has enqueued one periodic
        // sync.
        assertEquals(120, titles(list.get()).size());
        assertEquals(1, enqueuedSyncWork().size());

        ActivityController<EinstellungenActivity> settings = openSettings(list);
        choose(shown(settings), R.string.config_key_limit_items_list, "100");
        // The interval is in milliseconds: 900000 is 15 minutes.
        choose(shown(settings), R.string.config_key_update_intervall, "900000");
        List<WorkInfo> work = enqueuedSyncWork();
        // The new interval replaces the existing work instead of adding a second entry, as the
        // stored interval duration shows.
        assertEquals(1, work.size());
        // Room refuses the main thread
        assertEquals(900000L, (long) CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance(ctx).getWorkDatabase()
                .workSpecDao().getWorkSpec(work.get(0).getId().toString()).intervalDuration).get());

        settings.pause().stop().destroy();
        list.restart().resume();
        idle();
        // After returning, the limit of 100 applies and the first row is "Meldung 119", so the
        // list runs newest first and the 20 oldest drop out.
        assertEquals(100, titles(list.get()).size());
        assertEquals("Meldung 119", titles(list.get()).get(0));
    }

    @Test
    public void updatesSwitchedOffStayOffWhenTheIntervalChanges() throws Exception {
        ActivityController<EinstellungenActivity> settings = openSettings(startList());
        assertEquals(1, enqueuedSyncWork().size());

        shown(settings).findPreference(ctx.getString(R.string.config_key_update_chk)).performClick();
        // Switching the update check off cancels the work, and a later interval change does not
        // enqueue it again.
        assertEquals(0, enqueuedSyncWork().size());
        choose(shown(settings), R.string.config_key_update_intervall, "900000");
        assertEquals(0, enqueuedSyncWork().size());
    }

    /**
     * Walks the top-level preferences for the one whose fragment is SettingsFragmentHelp and
     * clicks it; after idle the help screen is the shown fragment. Clicking the entry for key then
     * starts NotifyDialog, which is built and returned.
     */
    private ActivityController<NotifyDialog> openHelpText(int key) {
        ActivityController<EinstellungenActivity> settings = openSettings(startList());
        PreferenceGroup screen = shown(settings).getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++)
            if (SettingsFragmentHelp.class.getName().equals(screen.getPreference(i).getFragment())) screen.getPreference(i).performClick();
        idle();
        PreferenceFragmentCompat help = shown(settings);
        assertTrue(help instanceof SettingsFragmentHelp);
        help.findPreference(ctx.getString(key)).performClick();
        return follow(settings.get(), NotifyDialog.class);
    }

    @Test
    public void helpEntryOpensDeviceTextInNotifyDialog() throws Exception {
        openHelpText(R.string.config_key_samsung);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog must show the raw resource's text, read as UTF-8, word for word, below the
        // entry's title.
        String text = new String(ctx.getResources().openRawResource(R.raw.samsung_help).readAllBytes(), StandardCharsets.UTF_8);
        assertNotNull(findText(dialog.getWindow().getDecorView(), ctx.getString(R.string.config_title_samsung)));
        assertNotNull(findText(dialog.getWindow().getDecorView(), text));
    }

    @Test
    public void xiaomiHelpOffersAppInfoAndCloses() {
        NotifyDialog notify = openHelpText(R.string.config_key_xiaomi).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        // The app-info button opens the system's application details page for this package.
        findText(dialog.getWindow().getDecorView(), ctx.getString(R.string.btn_app_info)).performClick();
        Intent appInfo = shadowOf(notify).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appInfo.getAction());
        assertEquals("package:" + ctx.getPackageName(), appInfo.getDataString());

        // The positive button closes the dialog and finishes NotifyDialog along with it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(notify.isFinishing());
    }

    @Test
    public void autoModeAndUpdatesSwitchedOff() throws Exception {
        // Auto mode is on with two located offices stored, while the own list holds only 4971.
        prefs.edit().putBoolean(ctx.getString(R.string.config_key_mode_auto_chk), true)
                .putStringSet(ctx.getString(R.string.config_key_auto_list_office), new HashSet<>(Arrays.asList("12415", "4971"))).apply();
        offices(4971);
        ActivityController<MeldungListActivity> list = startList();
        PreferenceFragmentCompat f = shown(openSettings(list));

        // auto mode off: the offices found by location are offered for the own list
        f.findPreference(ctx.getString(R.string.config_key_mode_auto_chk)).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        // The located set is removed from preferences as soon as auto mode is switched off, before
        // the user answers the offer.
        assertFalse(prefs.contains(ctx.getString(R.string.config_key_auto_list_office)));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the offer leaves both located offices in the own list and sets the
        // offices-changed flag.
        assertEquals(new HashSet<>(Arrays.asList("12415", "4971")),
                prefs.getStringSet(ctx.getString(R.string.config_key_custom_list_office), null));
        assertTrue(prefs.getBoolean(ctx.getString(R.string.config_key_dst_dirty), false));

        // update check off: no periodic work, no start after boot
        assertEquals(1, enqueuedSyncWork().size());
        f.findPreference(ctx.getString(R.string.config_key_update_chk)).performClick();
        assertEquals(0, enqueuedSyncWork().size());
        // Switching updates off also disables the BootAlarmReceiver component in the package
        // manager.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                ctx.getPackageManager().getComponentEnabledSetting(new ComponentName(ctx, BootAlarmReceiver.class)));
    }
}
