/*
 * Runs the support screen. Buttons for rating, sharing, a QR image, purchases, donations and email
 * feedback are dispatched by view id in onClick. The purchase wrapper is created and initialised
 * in onCreate, receives every activity result, and is destroyed in onDestroy. That makes it the
 * single object through which all product ids from Statics are bought. The feedback email body is
 * built from device build data and the app's shared preferences, and the toolbar menu opens an
 * HTML info dialog with clickable links.
 */
package com.talvator.polizeibericht;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class UnterstuetzenActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Created in onCreate and set to null in onDestroy. getInfosAboutDevice uses it for office
     * lists and free storage.
     */
    public Utils utils;
    /**
     * Dereferenced without a null check in onClick and onActivityResult, so it must exist before
     * either runs.
     */
    public IABPurchaseWrapper purchaseWrapper;



    /**
     * Builds the email body as a warning text and a device block from the Build values. A settings
     * block and the headline follow, then two blank lines where the user types.
     */
    public String getInfosAboutDevice()
    {
        final List<Integer> lstAuto = utils.getDienstellenPreference(getString(R.string.config_key_auto_list_office));
        final List<Integer> lstCustom = utils.getDienstellenPreference(getString(R.string.config_key_custom_list_office));
        final SharedPreferences getSharedPrefs = getSharedPreferences(getString(R.string.pref_filename), 0);

        final String key_lastLocLat = getString(R.string.config_key_last_location_lat);
        final String key_lastLocLong = getString(R.string.config_key_last_location_long);
        final String key_cloud = getString(R.string.config_key_office_storage_size);
        final String key_listitems = getString(R.string.config_key_limit_items_list);
        final String key_autoModSwitch = getString(R.string.config_key_mode_auto_chk);
        final String key_notifySwitch = getString(R.string.config_key_notify_chk);
        final String key_unreadSwitch = getString(R.string.config_key_hide_unread_messages);
        final String key_premiumSwitch = getString(R.string.config_key_premium);

        // Coordinates are stored as raw long bits. The default 0 decodes to 0.0.
        final String latitude = String.valueOf(Double.longBitsToDouble(getSharedPrefs.getLong(key_lastLocLat, 0)));
        final String longitude = String.valueOf(Double.longBitsToDouble(getSharedPrefs.getLong(key_lastLocLong, 0)));
        final String raw_lastLoc; // nur kürzen, wenn beide Werte lang genug sind
        // Each string is cut only if both are longer than 9 characters, for example 12.3456789
        // becomes 12.34567. Short values such as 0.0 are kept whole.
        if (latitude.length() > 9 && longitude.length() > 9) {
            raw_lastLoc = latitude.substring(0, 8) + ", " + longitude.substring(0, 8);
        } else{
            raw_lastLoc = latitude + ", " + longitude;
        }

        // These preferences are stored as strings, with "300" used when unset.
        final String raw_listitems = getSharedPrefs.getString(key_listitems, "300");
        final String raw_cloud = getSharedPrefs.getString(key_cloud, "300");

        // Mode
        final String raw_automodswitch = String.valueOf(getSharedPrefs.getBoolean(key_autoModSwitch, true));
        final String raw_notification = String.valueOf(getSharedPrefs.getBoolean(key_notifySwitch, true));
        final String raw_unread = String.valueOf(getSharedPrefs.getBoolean(key_unreadSwitch, false));
        final String raw_premium = String.valueOf(getSharedPrefs.getBoolean(key_premiumSwitch, false));

        final StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.feedback_email_warning_data));

        // Gerät
        sb.append("\n------------------------------------------------------------")
                .append("\n Manufacturer: ").append(android.os.Build.MANUFACTURER)
                .append("\n Model: ").append(android.os.Build.MODEL).append(" (").append(android.os.Build.PRODUCT).append(", ").append(android.os.Build.DEVICE).append(")")
                .append("\n Android: ").append(android.os.Build.VERSION.RELEASE).append(" (SDK ").append(android.os.Build.VERSION.SDK_INT).append(", ").append(android.os.Build.VERSION.INCREMENTAL).append(")")
                .append("\n FreeSpace: ").append(utils.getFreeStorageInMB()).append("MB");

        // Settings
        sb.append("\n AutoDst: ").append(lstAuto.toString())
                .append("\n CustomDst: ").append(lstCustom.toString())
                .append("\n LangLat: ").append(raw_lastLoc)
                .append("\n List, Storage: ").append(raw_listitems).append(", ").append(raw_cloud)
                .append("\n AutoMode: ").append(raw_automodswitch)
                .append("\n Notify: ").append(raw_notification)
                .append("\n HideRead: ").append(raw_unread)
                .append("\n Active: ").append(raw_premium);

        sb.append("\n------------------------------------------------------------")
                .append("\n").append(getString(R.string.feedback_email_headline)).append("\n\n");

        return sb.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so that the wrapper sees every result returned to this activity.
        purchaseWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v)
    {
        // Ids without a case are ignored.
        switch (v.getId())
        {
            case R.id.btn_rate:
                purchaseWrapper.rateApp();
                break;

            case R.id.btn_shareApp:
                shareApp();
                break;

            case R.id.btn_qr:
                showQr();
                break;

            // Premium PREMIUM
            case R.id.btn_premium_life:
                // Index 3 of the supporter list is used for the lifetime button.
                purchaseWrapper.buyItem(Statics.SUPPORTER_PRODUCT_IDS[3]);
                break;

            case R.id.btn_premium_1m:
                // Premium indexes 0 to 3 follow the 1m, 3m, 6m and 12m buttons.
                purchaseWrapper.buyItem(Statics.PREMIUM_PRODUCT_IDS[0]);
                break;

            case R.id.btn_premium_3m:
                purchaseWrapper.buyItem(Statics.PREMIUM_PRODUCT_IDS[1]);
                break;

            case R.id.btn_premium_6m:
                purchaseWrapper.buyItem(Statics.PREMIUM_PRODUCT_IDS[2]);
                break;

            case R.id.btn_premium_12m:
                purchaseWrapper.buyItem(Statics.PREMIUM_PRODUCT_IDS[3]);
                break;

            case R.id.btn_email_feedback:
                final Intent emailToIntent = new Intent(Intent.ACTION_SENDTO);
                // SENDTO with mailto, used as the selector, limits the chooser to mail apps, while
                // the SEND intent carries subject, recipients and body.
                emailToIntent.setData(Uri.parse("mailto:"));
                // The subject joins the app name with fixed version text.
                final String title = "Rückmeldung " + getString(R.string.app_name) + " Version: 5.11 (5110)";
                final String[] receiver = {getString(R.string.feedback_email)};
                final Intent emailSendIntent = new Intent(Intent.ACTION_SEND);
                emailSendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                emailSendIntent.putExtra(Intent.EXTRA_EMAIL, receiver);
                // The body comes pre-filled with the device and settings report.
                emailSendIntent.putExtra(Intent.EXTRA_TEXT, getInfosAboutDevice());
                emailSendIntent.setSelector(emailToIntent);
                startActivity(Intent.createChooser(emailSendIntent, "Email senden"));
                break;

            case R.id.btn_donation_1:
                purchaseWrapper.buyItem(Statics.DONATION_PRODUCT_IDS[0]);
                break;

            case R.id.btn_donation_2:
                purchaseWrapper.buyItem(Statics.DONATION_PRODUCT_IDS[1]);
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        // Created before the layout and the wrapper, so the click handlers always have it.
        utils = new Utils(this);

        setContentView(R.layout.activity_unterstuetzen);
        final Toolbar myToolbar = findViewById(R.id.detail_toolbar);
        setSupportActionBar(myToolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.support);
            actionBar.setHomeButtonEnabled(true);
        }

        this.purchaseWrapper = new IABPurchaseWrapper(this);
        // init is called right after construction, before any click can reach the wrapper.
        this.purchaseWrapper.init();
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu_unterstuetzung, menu); // nutzt ActionBar(Toolbar) um Menu anzulegen
        return true;
    }

    @Override
    public void onDestroy()
    {
        // The null check lets destroy complete even if onCreate never created the wrapper.
        if (this.purchaseWrapper != null) {
            this.purchaseWrapper.wrappedDestroy();
        }
        if (utils != null) {
            utils = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Any other item, including Up, goes to the superclass.
        if (item.getItemId() == R.id.menu_action_support_info) {
            // The FAQ address is put into the resource text first and then parsed as HTML. The
            // cast relies on fromHtml returning Spannable text.
            Spannable message = (Spannable) HtmlCompat.fromHtml(
                    String.format(
                            getText(R.string.support_info_msg).toString(),
                            "https://support-blog.example/faq-purchase.html"
                    ),
                    HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | HtmlCompat.FROM_HTML_MODE_COMPACT
            );

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.support_info_title);
            builder.setMessage(message);
            // A null listener means the button only dismisses the dialog.
            builder.setPositiveButton(R.string.global_dlg_close, null);

            Dialog dialog = builder.create();
            dialog.show();

            // Make the textview clickable. Must be called after show()
            ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void shareApp()
    {
        // The four arguments fill the message's placeholders in order: footer text plus app name,
        // then the playstore_link, hms_link and blog_link strings.
        final String appLinkText = String.format(
                getString(R.string.msg_share_app),
                getString(R.string.sharetext_footer) + " " + getString(R.string.app_name) + ":",
                getString(R.string.playstore_link),
                getString(R.string.hms_link),
                getString(R.string.blog_link)
        );

        final Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, appLinkText);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.subject_share_app), getString(R.string.app_name)));
        sendIntent.setType("text/plain");
        // The chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.app_teilen_titel)));
    }

    public void showQr()
    {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Any dialog already shown under this tag is removed, so at most one image dialog exists.
        final Fragment prev = getSupportFragmentManager().findFragmentByTag("FRAG_TAG_IMAGE_DIALOG");
        if (prev != null) {
            ft.remove(prev);
        }
        // On the back stack, Back pops this transaction and closes the dialog.
        ft.addToBackStack(null); // Add this transaction to the back stack
        final DialogFragment imageDialog = ImageDialog.newInstance();
        // show with a transaction adds the fragment under the tag and commits the transaction.
        imageDialog.show(ft, "FRAG_TAG_IMAGE_DIALOG");
    }
}
