/*
 * Tests the support screen's intents, QR dialog, info menu and premium purchases on the billing
 * stub. The stub holds purchases in a static list shared by every client, so addPurchaseForTest
 * sets up the account and the @After hook empties it again. Stub answers arrive as main-looper
 * posts, so each screen is built and then idled before its state is read. Purchase checks start
 * MeldungListActivity first, then open UnterstuetzenActivity to read the premium pref, the active
 * icons and the enabled buttons.
 */
package com.talvator.polizeibericht;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The support screen and its purchases, on the billing stand-in (unpaid unless a test adds a purchase). */
@RunWith(RobolectricTestRunner.class)
public class UnterstuetzenActivityTest {

    /**
     * All five are expected enabled while the account holds nothing.
     */
    private static final int[] PREMIUM_BUTTONS = {R.id.btn_premium_1m, R.id.btn_premium_3m,
            R.id.btn_premium_6m, R.id.btn_premium_12m, R.id.btn_premium_life};

    @After
    public void clearPurchases() {
        // The stub's purchase list is static, so without this a purchase added in one test would
        // leak into later ones.
        BillingClient.clearPurchasesForTest();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();   // the billing stand-in answers on the main looper
    }

    /**
     * After idle, the billing answers posted during setup have reached the screen.
     */
    private static UnterstuetzenActivity support() {
        UnterstuetzenActivity activity = Robolectric.buildActivity(UnterstuetzenActivity.class).setup().get();
        idle();
        return activity;
    }

    private static MeldungListActivity listStart() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.pref_filename), 0).edit()
                .putBoolean(app.getString(R.string.config_key_mode_auto_chk), false).commit();
        MeldungListActivity list = Robolectric.buildActivity(MeldungListActivity.class).setup().get();
        idle();
        return list;
    }

    private static boolean premium(UnterstuetzenActivity activity) {
        // An unset key reads as false.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.pref_filename), 0);
        return prefs.getBoolean(activity.getString(R.string.config_key_premium), false);
    }

    private static Intent chosen(Intent chooser) {
        // Share and feedback are wrapped in a chooser; the inner intent is read from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void buttonsSendRateShareAndFeedbackIntents() {
        UnterstuetzenActivity activity = support();
        activity.findViewById(R.id.btn_rate).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.btn_shareApp).performClick();
        Intent share = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.playstore_link)));

        activity.findViewById(R.id.btn_email_feedback).performClick();
        Intent mail = chosen(shadowOf(activity).getNextStartedActivity());
        // The recipient comes from EXTRA_EMAIL and the selector carries the mailto: data. In fresh
        // prefs the body is expected to contain the literal CustomDst: [].
        assertEquals("mailto:", mail.getSelector().getDataString());
        assertArrayEquals(new String[] {activity.getString(R.string.feedback_email)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("CustomDst: []"));
    }

    @Test
    public void qrDialogSwitchesCodesAndInfoItemShowsADialog() {
        UnterstuetzenActivity activity = support();
        activity.findViewById(R.id.btn_qr).performClick();
        idle();
        // The idle lets the fragment commit run first. requireView throws if the dialog has no
        // view.
        View qr = ((ImageDialog) activity.getSupportFragmentManager().findFragmentByTag("FRAG_TAG_IMAGE_DIALOG")).requireView();
        ImageView image = qr.findViewById(R.id.photo_view);
        // Codes are compared by the resource id their drawable was created from. The default code
        // is shown, the label switches it, and the Google Play label switches it back.
        assertEquals(R.drawable.qr_bitly_apppb_w331, shadowOf(image.getDrawable()).getCreatedFromResId());
        withText(qr, activity.getString(R.string.global_hw_ag)).performClick();
        assertEquals(R.drawable.qr_bitly_apppbhms_w331, shadowOf(image.getDrawable()).getCreatedFromResId());
        withText(qr, activity.getString(R.string.global_googleplay)).performClick();
        assertEquals(R.drawable.qr_bitly_apppb_w331, shadowOf(image.getDrawable()).getCreatedFromResId());

        // clickMenuItem returns true only if the item was handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_action_support_info));
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals(activity.getString(R.string.support_info_title), shadowOf(info).getTitle());
    }

    @Test
    public void unpaidPurchaseEndsCancelledAndPremiumStaysOff() {
        UnterstuetzenActivity activity = support();
        for (int id : PREMIUM_BUTTONS) assertTrue(activity.findViewById(id).isEnabled());
        // The stub's billing flow always answers USER_CANCELED, so the screen shows the cancelled
        // message.
        activity.findViewById(R.id.btn_premium_1m).performClick();
        idle();
        assertEquals(activity.getString(R.string.support_purchase_canceled),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(premium(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.icon_purchase_active_1m).getVisibility());
    }

    @Test
    public void lifetimePurchaseSetsPremiumAtListStartAndShowsActive() {
        // The test expects this id to show as the lifetime item. Its purchase time of now keeps it
        // current.
        BillingClient.addPurchaseForTest(Statics.SUPPORTER_PRODUCT_IDS[3], System.currentTimeMillis());
        // The support screen is opened only afterwards, so the premium flag checked below must be
        // set by the list start.
        listStart();
        UnterstuetzenActivity activity = support();
        assertTrue(premium(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icon_purchase_active_life).getVisibility());
        // Only the owned item's button is disabled and only its icon shows; the 12-month item
        // stays purchasable.
        assertFalse(activity.findViewById(R.id.btn_premium_life).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.icon_purchase_active_12m).getVisibility());
        assertTrue(activity.findViewById(R.id.btn_premium_12m).isEnabled());
    }

    @Test
    public void expiredTimedPurchaseIsConsumedAtListStart() {
        // 40 * 24 * 3600 * 1000 = 3,456,000,000 ms, which exceeds int range; the L keeps the
        // product in long.
        long fortyDaysAgo = System.currentTimeMillis() - 40L * 24 * 3600 * 1000;
        BillingClient.addPurchaseForTest(Statics.PREMIUM_PRODUCT_IDS[0], fortyDaysAgo);   // one month
        MeldungListActivity list = listStart();
        // The stub's consumeAsync removes the purchase from its static list, so later purchase
        // queries return nothing.
        assertEquals(list.getString(R.string.support_purchase_consumed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        UnterstuetzenActivity activity = support();   // lists what the account still holds
        assertEquals(View.GONE, activity.findViewById(R.id.icon_purchase_active_1m).getVisibility());
        // Once consumed, the one-month button is enabled again and its icon is hidden.
        assertTrue(activity.findViewById(R.id.btn_premium_1m).isEnabled());
        assertFalse(premium(activity));
    }

    /**
     * Returns the first match even if it is hidden. It throws IndexOutOfBoundsException when
     * nothing matches.
     */
    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
