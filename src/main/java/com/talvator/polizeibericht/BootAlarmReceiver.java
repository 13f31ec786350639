package com.talvator.polizeibericht;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles boot, the app's own update/notify broadcast, and replacement of this app's package.
 */
public class BootAlarmReceiver extends BroadcastReceiver {
        public Utils utils;
    @Override
    public void onReceive(final Context context, final Intent intent) {

        utils = new Utils(context);
        // This setting only gates the boot branch; the other two actions ignore it.
        boolean enabled = utils.getBoolPref(R.string.config_key_update_chk, R.bool.config_value_default_update_chk);


        // If device just rebooted
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) && enabled) {
            // Check that Utils is set before using it
            if (utils != null) {
                // setup next alarm
                utils.setUpdateAlarm(true);

            }
            // If alarm was triggered (to update the database)
        } else if (intent.getAction() != null && (intent.getAction().equals(Statics.UPDATE_OR_NOTIFY_BROADCAST))) {
            int resultCount = utils.getIntPref(R.string.config_key_new_messages, R.integer.config_value_default_int_0);

            // A count of zero or below leaves the dirty flag unchanged and only logs.
            if (resultCount > 0) {
                // set flag the db is dirty
                utils.setBoolPref(R.string.config_key_db_dirty, true);

                if (utils.getBoolPref(R.string.config_key_notify_chk, R.bool.config_value_default_notify_chk)) {
                    utils.showNewMeldungenNotification(resultCount);
                }

            } else {
                Utils.writeCachedLog(" UPDATE BROADCAST RECVD resultCount = 0");
            }

            //      Covers the app being udated either by published or by locally installing an apk
        } else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // PACKAGE_REPLACED arrives for any app, so react only when the replaced package is
            // this one.
            if (intent.getData() != null && intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) {
                Utils.writeCachedLog("ACTION_PACKAGE_REPLACED");
                utils.checkUpdateAlarm();
            }
        }



    } // end onreceive

}
