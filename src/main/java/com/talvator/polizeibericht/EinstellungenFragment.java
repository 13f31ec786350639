/*
 * Shows the app's settings screen from the pfconfigure XML, bound to the preference file named by
 * R.string.pref_filename, and reacts when those values change. onCreate binds the file, fills the
 * list summaries and extends the changelog title. onResume and onPause register and unregister the
 * change listener, so onSharedPreferenceChanged only runs while the screen is in front. That
 * handler keeps summaries current, switches the boot receiver and update alarm, sets dirty flags,
 * applies the theme and discards the shared text-to-speech engine. Turning automatic mode on asks
 * for location, and onRequestPermissionsResult handles a denial by explaining and asking again or
 * by falling back to manual mode.
 */
package com.talvator.polizeibericht;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.listeners.RequestPermissionOrFinishListener;
import app.listeners.DismissDialogClickListener;
import app.listeners.ResetAutoModeDialogListener;
import app.listeners.ChangelogClickListener;
import app.listeners.OpenAppSettingsDialogListener;
import app.listeners.StoreCustomOfficesListener;

import com.talvator.polizeibericht.classes.Dienststelle;

import java.util.List;
import java.util.Map;

public class EinstellungenFragment extends PreferenceFragmentCompat
implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created in onCreate only when an activity is attached and stays null if onCreate returned
     * early, so several uses below test it first.
     */
    public Utils      utils;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without an activity neither the preference file name nor the package info can be read,
        // so the screen stays empty and utils stays null.
        if(getActivity() == null) {
            return;
        }

        utils = new Utils(getContext());

        // The file name has to be set before the XML is inflated, so that every preference reads
        // and writes that file and not the default shared preferences.
        getPreferenceManager().setSharedPreferencesName(getActivity().getString(R.string.pref_filename));
        addPreferencesFromResource(R.xml.pfconfigure);
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        // getAll holds only keys that have already been written, so a list preference that was
        // never saved keeps the summary from its XML until it changes.
        Map<String, ?> entries = prefs.getAll();

        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            // initally update all summarys
            String key = entry.getKey();
            // A stored key with no preference on this screen gives null, which fails the
            // instanceof test and is skipped.
            Preference pref =  findPreference(key);
            if (pref instanceof ListPreference) {
                // getEntry is the label shown for the stored value, not the stored value itself.
                pref.setSummary(((ListPreference) pref).getEntry());
            }
        }
        // Stays empty if the package lookup fails, and the title then ends in empty parentheses.
        String version = "";
        try {
            version = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Preference prefAbout = findPreference(getString(R.string.config_key_changelog));
        if(prefAbout != null) {
            // The title from the XML is followed by a space, the app name and the version in
            // parentheses.
            prefAbout.setTitle(prefAbout.getTitle() + " " + getString(R.string.app_name)+ " (" + version + ")");
        }

        if(prefAbout != null) {
            prefAbout.setOnPreferenceClickListener(new ChangelogClickListener(this));
        }
    }

    /**
     * Left empty; the hierarchy is built in onCreate instead, where the file name is set before
     * inflating.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Lets the preference library build its list view, then adjusts the host's action bar; a
        // host without a support action bar is left as it is.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.settings);
                actionBar.setHomeButtonEnabled(true);
            }
        }

        return view;
    }

    /**
     * Turns BootAlarmReceiver on or off through the package manager; the system keeps this state
     * across restarts, and a disabled component receives no broadcasts.
     */
    public final void setBootReceiverEnabled(boolean enabled){

        if(getActivity() == null) {
            return;
        }

        int enableFlag = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        ComponentName componentName = new ComponentName(getActivity(),
                BootAlarmReceiver.class);

        // DONT_KILL_APP keeps the running process alive while the component state changes.
        getActivity().getPackageManager().setComponentEnabledSetting(
                componentName, enableFlag, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume; without this the fragment would keep receiving changes after
        // leaving the screen.
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Uses request code 100, which onRequestPermissionsResult checks. From Android 11 (API 30) on
     * both fine and coarse location are asked, below that only fine, so the result array holds two
     * entries or one.
     */
    public final void requestLocationPermission() {
        String[] perms;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            perms = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        } else {
            perms = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        }

        requestPermissions(perms, 100);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Both branches run the same steps; they differ only in how many permissions were asked
        // and so how many rationale checks are made.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Matches a single denied result for code 100, or two results that are both denied; by
            // Java precedence that second case does not test the code. Example: denying both gives
            // {DENIED, DENIED} and matches, while granting only coarse gives {DENIED, GRANTED} and
            // nothing happens.
            if ((requestCode == 100 && (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED)) ||
                    (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_DENIED && grantResults[1] == PackageManager.PERMISSION_DENIED)){

                // The rationale check is true when the user denied but may still be asked again;
                // the dialog then offers to ask again (RequestPermissionOrFinishListener) or to
                // close (ResetAutoModeDialogListener).
                if(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) &&
                        shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if(getContext() == null) return;
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                    dialog.setTitle(getString(R.string.permission_title));
                    dialog.setMessage(getString(R.string.permission_msg));
                    dialog.setNegativeButton(getString(R.string.notify_activity_btn_close_and_disable), new ResetAutoModeDialogListener(this));
                    dialog.setPositiveButton(getString(R.string.notify_activity_btn_request), new RequestPermissionOrFinishListener(this, 0));
                    dialog.show();
                } else {
                    // Reached when the system will no longer show the request, usually after the
                    // user chose not to be asked again, so automatic mode is given up here.
                    final Context context = getContext();
                    if(context == null) return;

                    // Stores automatic mode as off and drops the last location before the office
                    // lists are moved, so nothing continues from the old automatic selection.
                    utils.setBoolPref(R.string.config_key_mode_auto_chk, false);
                    utils.resetLastLocation();

                    // first store what the user choose or an empty string
                    utils.setDienststellenPreference(utils.getDienstellenPreference(getString(R.string.config_key_auto_list_office)), getString(R.string.config_key_custom_list_office), false);
                    // clear the offices selected by the AUTO - preference
                    utils.setDienststellenPreference(null, getString(R.string.config_key_auto_list_office), true);

                    // This dialog offers to open the app's system settings, where location can
                    // still be granted once the system stops asking.
                    AlertDialog.Builder locationSettings = new AlertDialog.Builder(context);

                    locationSettings.setTitle(getResources().getString(R.string.dialog_title_loc_finally_denied));
                    locationSettings.setMessage(getResources().getString(R.string.dialog_msg_loc_finally_denied));
                    locationSettings.setNegativeButton(getResources().getString(R.string.global_dlg_close), DismissDialogClickListener.instance);
                    locationSettings.setPositiveButton(getResources().getString(R.string.dialog_btn_open_settings), new OpenAppSettingsDialogListener(this));

                    // turn off the switch
                    Preference prefAutoMode = getPreferenceScreen()
                            .findPreference(getString(R.string.config_key_mode_auto_chk));
                    if(prefAutoMode != null) {
                        // performClick runs the preference's own click handling, so the switch on
                        // screen changes as it would for a tap; the dialog is shown only after
                        // that.
                        prefAutoMode.performClick();
                    }

                    locationSettings.show();
                }
            }
        } else {
            // Same test as above, for the single permission asked before Android 11.
            if ((requestCode == 100 &&
                    grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) ||
                    (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_DENIED && grantResults[1] == PackageManager.PERMISSION_DENIED)) {

                // Only fine location was asked here, so only its rationale is checked.
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if(getContext() == null) return;
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                    dialog.setTitle(getString(R.string.permission_title));
                    dialog.setMessage(getString(R.string.permission_msg));
                    dialog.setNegativeButton(getString(R.string.notify_activity_btn_close_and_disable), new ResetAutoModeDialogListener(this));
                    dialog.setPositiveButton(getString(R.string.notify_activity_btn_request), new RequestPermissionOrFinishListener(this, 0));
                    dialog.show();
                } else {
                    // Same fallback as above: automatic mode off, automatic offices copied into
                    // the custom list and then cleared, settings dialog shown.
                    final Context context = getContext();
                    if(context == null) return;

                    utils.setBoolPref(R.string.config_key_mode_auto_chk, false);
                    utils.resetLastLocation();

                    // first store what the user choose or an empty string
                    utils.setDienststellenPreference(utils.getDienstellenPreference(getString(R.string.config_key_auto_list_office)), getString(R.string.config_key_custom_list_office), false);
                    // clear the offices selected by the AUTO - preference
                    utils.setDienststellenPreference(null, getString(R.string.config_key_auto_list_office), true);

                    AlertDialog.Builder locationSettings = new AlertDialog.Builder(context);

                    locationSettings.setTitle(getResources().getString(R.string.dialog_title_loc_finally_denied));
                    locationSettings.setMessage(getResources().getString(R.string.dialog_msg_loc_finally_denied));
                    locationSettings.setNegativeButton(getResources().getString(R.string.global_dlg_close), DismissDialogClickListener.instance);
                    locationSettings.setPositiveButton(getResources().getString(R.string.dialog_btn_open_settings), new OpenAppSettingsDialogListener(this));

                    // turn off the switch
                    Preference prefAutoMode = getPreferenceScreen()
                            .findPreference(getString(R.string.config_key_mode_auto_chk));
                    if(prefAutoMode != null) {
                        prefAutoMode.performClick();
                    }

                    locationSettings.show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while the fragment is resumed, so changes made while it is paused are
        // not handled here.
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        // findPreference gives null for keys not on this screen, which the instanceof test skips.
        Preference pref =  findPreference(key);
        if (pref instanceof ListPreference) {
            pref.setSummary(((ListPreference) pref).getEntry());
        }

        // Each known key is handled by one branch; a key that matches none only gets its summary
        // refreshed.
        if(key.equals(getString(R.string.config_key_update_chk))) {
            // Keeps the boot receiver and the update alarm in the same state as the update switch.
            if (prefs.getBoolean(key, false)) {
                // enable boot receiver
                setBootReceiverEnabled(true);
                // switch on AlarmManager for network updates
                if(utils != null) utils.setUpdateAlarm(true);
            } else {
                // disable boot receiver
                setBootReceiverEnabled(false);
                // switch of AlarmManager for network updates
                if(utils != null) utils.setUpdateAlarm(false);
            }
        } else if(key.equals(getString(R.string.config_key_update_intervall))) {
            // reschedule the update alarm with the new interval, if updates are switched on
            if(utils != null && utils.getBoolPref(R.string.config_key_update_chk, R.bool.config_value_default_update_chk))
                utils.setUpdateAlarm(true);
        } else if(key.equals(getString(R.string.config_key_mode_auto_chk))) {

            // The default true means a missing value counts as automatic mode still on.
            if(!prefs.getBoolean(key, true)) {

                // switched to manual selection:
                // offer to copy the offices selected by location
                // into the manual selection

                if (utils != null) {
                    List<Integer> selectedDepartmentsByLocation = utils.getDienstellenPreference(getString(R.string.config_key_auto_list_office));
                    List<Integer> selectedDepartmentsByUser = utils.getDienstellenPreference(getString(R.string.config_key_custom_list_office));

                    String newLine = System.getProperty("line.separator");

                    // The dialog appears only when some office chosen by location is not yet in
                    // the manual list. Example: by location [3, 7] and by user [7] gives a dialog
                    // naming office 3; an empty location list is always contained, so no dialog.
                    if (!selectedDepartmentsByUser.containsAll(selectedDepartmentsByLocation)) {

                        // Turns the office IDs into records so their names can be listed.
                        java.util.List<Dienststelle> dienstellen = Datenbank.getInstance(getActivity()).getConvertedDienstelle(selectedDepartmentsByLocation);

                        // Starts with a line break so the names begin below the message, each as "
                        // - name" on its own line.
                        StringBuilder sb = new StringBuilder("" + newLine);

                        for (Dienststelle dienststelle : dienstellen) {
                            sb.append(" - ").append(dienststelle.getName()).append(newLine);
                        }

                        String msg = getString(R.string.msg_store_copy_auto_dst_to_manual) + newLine;

                        msg += sb;

                        android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(getActivity());
                        b.setMessage(msg);
                        // A null listener on the negative button just closes the dialog.
                        b.setNegativeButton(getString(R.string.global_dlg_no), null);
                        // The listener gets both lists as read above, so saving still works after
                        // the location list is removed below while the dialog is open.
                        b.setPositiveButton(getString(R.string.global_dlg_save)
                                , new StoreCustomOfficesListener(this, selectedDepartmentsByLocation,
                                        selectedDepartmentsByUser));

                        android.app.AlertDialog dialog = b.create();
                        dialog.show();
                    }
                }

                // Runs at once, without waiting for the dialog's answer.
                prefs.edit().remove(getString(R.string.config_key_auto_list_office)).apply();
                // reset the AUTO dst for the new location
                utils.resetLastLocation();
            } else {
                // Automatic mode needs location, so the permission request starts here; its answer
                // arrives in onRequestPermissionsResult.
                requestLocationPermission();

                // indicate that preferences do not match the user input
                utils.setBoolPref(R.string.config_key_mode_auto_chk_pref_dirty, true);
            }
            // in both cases, mark the office list as dirty
            prefs.edit().putBoolean(getString(R.string.config_key_dst_dirty), true).apply();
            // forget the time of the last network update
            prefs.edit().remove(getString(R.string.config_key_last_network_update)).apply();
        } else if(key.equals(getString(R.string.config_key_limit_items_list))) {
            // store information in the globals prefs
            prefs.edit().putBoolean(getString(R.string.config_key_list_limit_dirty), true).apply();
        } else if(key.equals(getString(R.string.config_key_theme))) {

            // The stored theme is a string holding one of AppCompatDelegate's night-mode numbers;
            // a value that is not a number makes parseInt throw.
            String prefTheme = prefs.getString(key, getString(R.string.config_value_default_theme));
            if(prefTheme == null) return;

            int mode = Integer.parseInt(prefTheme);
            // Applies to the whole app, and AppCompat recreates started activities when the mode
            // changes.
            AppCompatDelegate.setDefaultNightMode(mode);
        } else if(key.equals(getString(R.string.config_key_show_dstname_list))) {
            // store information in the globals prefs
            prefs.edit().putBoolean(getString(R.string.config_key_list_limit_dirty), true).apply();
        } else if(key.equals(getString(R.string.config_key_tts))) {

            // Only switching speech off shuts the shared engine down and clears it; switching it
            // on does nothing here.
            if(!prefs.getBoolean(key, false)) {
                if(utils != null && Utils.getGlobalTts() != null) {

                    Utils.getGlobalTts().shutdown();
                    Utils.setGlobalTts(null);
                }
            }
        } else if(key.equals(getString(R.string.config_key_tts_lang))) {

            // Every language change shuts down and clears the shared engine, so the instance built
            // for the old language is not kept.
            if(utils != null && Utils.getGlobalTts() != null) {
                Utils.getGlobalTts().shutdown();
                Utils.setGlobalTts(null);
            }
        } else if(key.equals(getString(R.string.config_key_high_contrast))) {
            // store information in the globals prefs
            prefs.edit().putBoolean(getString(R.string.config_key_list_limit_dirty), true).apply();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
