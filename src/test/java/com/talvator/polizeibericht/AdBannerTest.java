/*
 * Robolectric test of the ad banner. Before each test it sets manual mode in the app preferences;
 * the test then starts the list and detail screens and checks the banner container. After a test
 * purchase is added, both screens must hide the container, and clearPurchases removes the purchase
 * so the next test starts without premium.
 */
package com.talvator.polizeibericht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The banner shows in the list and detail screens unless premium. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdBannerTest {

    @Before
    public void manualMode() {
        Application app = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the flag is written before any activity starts and reads
        // it.
        app.getSharedPreferences(app.getString(R.string.pref_filename), 0).edit()
                .putBoolean(app.getString(R.string.config_key_mode_auto_chk), false).commit();
    }

    @After
    public void clearPurchases() {
        BillingClient.clearPurchasesForTest();
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // setup drives the activity through create, start and resume, so its layout exists by the
        // time the caller inspects it.
        T activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();   // ads and billing answer on the main looper
        return activity;
    }

    /** Shown, and inside the window as first laid out (the detail header expanded). */
    private static boolean bannerShown(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.ad_view_container);
        int[] at = new int[2];
        container.getLocationInWindow(at);
        // at[1] is the container's top edge in the window. Top plus height must not exceed the
        // root view's height; for example, a 100 px banner at y 1180 in a 1280 px tall root (640
        // dp at xhdpi) just fits.
        return container.isShown() && container.getChildCount() == 1
                && container.getChildAt(0) instanceof AdView && container.getChildAt(0).isShown()
                && container.getHeight() > 0 && at[1] + container.getHeight() <= container.getRootView().getHeight();
    }

    @Test
    public void bannerInListAndDetailUnlessPremium() {
        assertTrue(bannerShown(start(MeldungListActivity.class)));
        assertTrue(bannerShown(start(MeldungDetailActivity.class)));

        // The purchase is added before the next starts so that they see it.
        BillingClient.addPurchaseForTest(Statics.SUPPORTER_PRODUCT_IDS[3], System.currentTimeMillis());
        Activity list = start(MeldungListActivity.class);   // the premium check at the list's start
        // GONE rather than INVISIBLE: the hidden container must take no space in the layout.
        assertEquals(View.GONE, list.findViewById(R.id.ad_view_container).getVisibility());
        assertEquals(View.GONE, start(MeldungDetailActivity.class).findViewById(R.id.ad_view_container).getVisibility());
    }
}
