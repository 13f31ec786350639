/*
 * Routes every launch from onResume by applying the saved night mode and, on Android 9 and below,
 * starting a security-provider update. It then picks one destination. A build whose application id
 * carries the manufacturer marker, running on another maker's device, is stopped by a dialog that
 * cannot be cancelled. Otherwise the first run opens the intro, a stored push payload is offered
 * in a dialog, and a push URL from the launching intent opens on top of the report list. Any other
 * start goes straight to the list. Utils reads and writes the preferences this routing depends on.
 */
package com.talvator.polizeibericht;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.security.ProviderInstaller;

import app.listeners.ExitAppDialogListener;
import app.listeners.OpenSettingsOrStoreClickListener;
import app.listeners.OpenPayloadListener;
import app.listeners.OpenListDialogListener;

/**
 * Implements the provider-install callbacks so that it can pass itself to installIfNeededAsync.
 */
public class StartActivity extends AppCompatActivity implements ProviderInstaller.ProviderInstallListener {

    /**
     * Filled from the launch extras, kept across resumes while the intent has no extras, and reset
     * to null after it has been opened.
     */
    public String pushUrl;
    public Utils utils;


    @Override
    public void onResume() {
        super.onResume();

        // Recreated on every resume, so preferences are read fresh each time the activity returns.
        this.utils = new Utils(this);
        // The theme preference is stored as text, so it must hold a whole number such as an
        // AppCompatDelegate night-mode constant, or parseInt throws NumberFormatException.
        final int mode = Integer.parseInt(
                utils.getStringPref(R.string.config_key_theme, R.string.config_value_default_theme)
        );
        AppCompatDelegate.setDefaultNightMode(mode);

        // The callback methods are empty, so the launch neither waits for nor reacts to the
        // install result.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
            ProviderInstaller.installIfNeededAsync(this, this);
        }

        // PUSH und Neuanlage NOTIFY(wenn App geschlossen)
        if (getIntent() != null && getIntent().getExtras() != null) {
            // getString returns null for a missing key, so extras without the key clear any
            // earlier pushUrl.
            pushUrl = getIntent().getExtras().getString("key_fcm_url");
        }

        final String device_manu = android.os.Build.MANUFACTURER.toLowerCase();
        // Matches on the lowercased text, so a maker name in any letter case is still found.
        final boolean is_huawei_device = device_manu.contains("huawei");
        // The result depends only on the application id, not on the device.
        final boolean is_app_for_huawei = BuildConfig.APPLICATION_ID.toLowerCase().contains("huawei");
        // While true, every navigation branch below is skipped, and the dialog is the only way
        // forward.
        boolean show_huawei_dlg = false;

        // APP for HUAWEI, Gerät ohne Huawei
        if (is_app_for_huawei && !is_huawei_device){
            show_huawei_dlg = true;

            AlertDialog huaweiAlertDlg = new AlertDialog.Builder(this).create();
            huaweiAlertDlg.setTitle(R.string.error_hms_only_title);
            huaweiAlertDlg.setMessage(
                    String.format(getString(R.string.error_hms_only_msg), getString(R.string.app_name))
            );
            huaweiAlertDlg.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.error_hms_only_btn), new OpenSettingsOrStoreClickListener(this, 1)
            );
            huaweiAlertDlg.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.global_dlg_close), new ExitAppDialogListener(this)
            );
            // Without cancel, back or an outside tap cannot skip the dialog, and the user has to
            // choose one of its two buttons.
            huaweiAlertDlg.setCancelable(false);
            huaweiAlertDlg.setIcon(R.drawable.polizeistern_android_96x96);
            huaweiAlertDlg.show();
        }

        if (!show_huawei_dlg){
            // erstes mal (alle Einstellungen) -> Welcome Screen (Intro)
            if (utils.getBoolPref(R.string.config_key_first_run_v5, R.bool.config_value_default_first_run_v5)){
                final Intent i = new Intent(this, Intro.class);
                // The flag is saved before the intro starts, so the next resume takes the else
                // branch and the intro appears only once.
                utils.setBoolPref(R.string.config_key_first_run_v5, false); // setFirstRunPrefs
                startActivity(i);
                finish(); // Startseite nicht wollen
            } else{
                // Payload SharedPrefs gesetzt -> Dialog
                final Context context = utils.contextRef.get();
                // Reads the payload URL preference directly. A null context counts as an empty
                // value, which means no payload dialog.
                if (!(context == null ? ""
                        : context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE)
                        .getString(context.getString(R.string.config_key_fcm_payload_url), "")).equals("")){
                    // Index 0 is shown as the title and index 1 as the message, and the whole
                    // array goes to OpenPayloadListener.
                    final String[] payload = utils.getFCMPayload();
                    AlertDialog dlg = new AlertDialog.Builder(this).create();
                    dlg.setTitle(payload[0]); // title
                    dlg.setMessage(payload[1]); // story infos
                    dlg.setButton(
                            DialogInterface.BUTTON_POSITIVE,
                            getString(R.string.global_dlg_open), new OpenPayloadListener(this, payload)
                    );
                    dlg.setButton(
                            DialogInterface.BUTTON_NEGATIVE,
                            getString(R.string.global_dlg_cancel), new OpenListDialogListener(this)
                    );
                    dlg.setIcon(R.drawable.polizeistern_android_96x96);
                    dlg.setCancelable(false);
                    dlg.show();
                    // Cleared right after show so that a later onResume does not repeat the
                    // dialog. This branch does not finish the activity and leaves that to the
                    // button listeners.
                    utils.clearFCMPayload();
                } else if (pushUrl != null){
                    // The list is started first so that it sits under the URL view, and Back from
                    // the URL lands on the list.
                    startActivity(new Intent(this, MeldungListActivity.class)); // sichert die Navigationsreihung nach Zurück
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pushUrl)));
                    finish();
                    // Reset so that a later resume without new extras does not open the same URL
                    // again.
                    pushUrl = null;
                } else{ // normal starten
                    startActivity(new Intent(this, MeldungListActivity.class));
                    finish();
                }
            }
        }
    }

    /**
     * Both callbacks do nothing, so a failed install leaves startup unchanged.
     */
    @Override
    public void onProviderInstalled() {}

    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {}
}
