/*
 * Help screen in the settings, built from the `pb_help` preference XML. It sets up the toolbar
 * with an Up button and the help title, then attaches a click listener to each help and FAQ entry
 * that exists in that XML. The device-specific entries, for some phone brands, other devices and
 * multiple autostart, get listeners built on one shared `Utils` instance. The FAQ and blog entries
 * get listeners that take this fragment instead.
 */
package com.talvator.polizeibericht;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import prefs.MultiAutostartClickListener;

import app.listeners.FaqTooManyOfficesClickListener;
import app.listeners.FaqPurchaseClickListener;
import app.listeners.HuaweiHelpClickListener;
import app.listeners.ProductQueryListener;
import app.listeners.OtherDevicesHelpClickListener;
import app.listeners.SamsungHelpClickListener;
import app.listeners.XiaomiHelpClickListener;
import app.listeners.FaqSearchClickListener;

public class SettingsFragmentHelp extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The preferences must be loaded first. The `findPreference` calls below return null for
        // any key not in this XML.
        setPreferencesFromResource(R.xml.pb_help, rootKey);

        // Created once and shared by the device-specific help listeners.
        Utils utils = new Utils(getContext());

        // Prepare Toolbar
        AppCompatActivity mainActivity = (AppCompatActivity) getActivity();
        // The toolbar set-up is skipped if the fragment has no activity or the activity has no
        // support action bar.
        if (mainActivity != null) {
            ActionBar actionBar = mainActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.config_title_help);
                actionBar.setHomeButtonEnabled(true);
            }
        }

        // Each entry is looked up by its string-resource key. A missing entry is skipped rather
        // than failing.
        Preference pref_huawei = findPreference(getString(R.string.config_key_huawei));
        if (pref_huawei != null) {
            pref_huawei.setOnPreferenceClickListener(new HuaweiHelpClickListener(utils));
        }

        Preference pref_samsung = findPreference(getString(R.string.config_key_samsung));
        if (pref_samsung != null) {
            pref_samsung.setOnPreferenceClickListener(new SamsungHelpClickListener(utils));
        }

        Preference pref_xiaomi = findPreference(getString(R.string.config_key_xiaomi));
        if (pref_xiaomi != null) {
            pref_xiaomi.setOnPreferenceClickListener(new XiaomiHelpClickListener(utils));
        }

        Preference pref_other_devs = findPreference(getString(R.string.config_key_other_devs));
        if (pref_other_devs != null) {
            pref_other_devs.setOnPreferenceClickListener(new OtherDevicesHelpClickListener(utils));
        }

        Preference pref_multi_autostart = findPreference(getString(R.string.config_key_multi_autostart));
        if (pref_multi_autostart != null) {
            pref_multi_autostart.setOnPreferenceClickListener(new MultiAutostartClickListener(utils));
        }

        Preference pref_faq_too_many_offices = findPreference(getString(R.string.config_key_faq_too_many_offices));
        if (pref_faq_too_many_offices != null) {
            // The FAQ listeners take the fragment itself rather than `Utils`.
            pref_faq_too_many_offices.setOnPreferenceClickListener(new FaqTooManyOfficesClickListener(this));
        }

        Preference pref_faq_purchase = findPreference(getString(R.string.config_key_faq_purchase));
        if (pref_faq_purchase != null) {
            pref_faq_purchase.setOnPreferenceClickListener(new FaqPurchaseClickListener(this));
        }

        Preference pref_faq_search = findPreference(getString(R.string.config_key_faq_search));
        if (pref_faq_search != null) {
            pref_faq_search.setOnPreferenceClickListener(new FaqSearchClickListener(this));
        }

        Preference pref_blog = findPreference(getString(R.string.config_key_blog));
        if (pref_blog != null) {
            // The blog entry uses `ProductQueryListener`, again built with this fragment.
            pref_blog.setOnPreferenceClickListener(new ProductQueryListener(this));
        }


    }

}
