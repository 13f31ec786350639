/*
 * Works out the premium flag from a purchase query, stores it in shared preferences and consumes
 * purchases that must become buyable again. A time-limited premium purchase counts only while it
 * is younger than its term; if none is active, the expired ones are consumed. A supporter purchase
 * then sets premium to true no matter what came before, and donation purchases are consumed when
 * the client is ready. Afterwards PrefsStateRunnable is posted to the list activity's UI thread,
 * while a failed query posts ActivityRefreshRunnable instead. The context must be a
 * MeldungListActivity.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.talvator.polizeibericht.IABControlWrapper;
import com.talvator.polizeibericht.MeldungListActivity;
import com.talvator.polizeibericht.R;
import com.talvator.polizeibericht.Statics;

import java.util.ArrayList;
import java.util.List;

import runnables.PrefsStateRunnable;

public final class PurchaseQueryCallback implements PurchasesResponseListener {
    public final IABControlWrapper iabControl;
    public final Context context;

    public PurchaseQueryCallback(final IABControlWrapper iabControl, final Context context) {
        this.iabControl = iabControl;
        this.context = context;
    }

    @Override
    public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> purchases) {
        // Code 0 is OK; any other code writes no preference and only refreshes the ad layout.
        if (billingResult.getResponseCode() == 0) {
            final SharedPreferences sharedPreferences = this.context
                    .getSharedPreferences(this.context.getString(R.string.pref_filename), 0);
            final ArrayList<Purchase> timedPurchases = new ArrayList<>();
            if (purchases.size() > 0) {
                // Collect the purchases of time-limited premium products
                for (int i = 0; i < Statics.PREMIUM_PRODUCT_IDS.length; i++) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                && purchase.getProducts().get(0).equals(Statics.PREMIUM_PRODUCT_IDS[i])) {
                            timedPurchases.add(purchase);
                        }
                    }
                }
                if (timedPurchases.size() > 0) {
                    final long currentTimeMillis = System.currentTimeMillis();
                    boolean hasActivePurchase = false;
                    for (Purchase purchase : timedPurchases) {
                        final String productId = purchase.getProducts().get(0);
                        final String[] timedProducts = Statics.PREMIUM_PRODUCT_IDS;
                        // Age of the purchase in 30-day months
                        final double months = (double) (currentTimeMillis - purchase.getPurchaseTime()) / 2592000000L;
                        if (productId.equals(timedProducts[0])) {
                            if (months > 1.0) {
                                continue;
                            }
                        } else if (productId.equals(timedProducts[1])) {
                            if (months > 3.0) {
                                continue;
                            }
                        } else if (productId.equals(timedProducts[2])) {
                            if (months > 6.0) {
                                continue;
                            }
                        } else if (!productId.equals(timedProducts[3]) || months > 12.0) {
                            continue;
                        }
                        // One purchase within its term is enough; later purchases in the loop
                        // cannot reset the flag.
                        hasActivePurchase = true;
                    }
                    if (hasActivePurchase) {
                        sharedPreferences.edit()
                                .putBoolean(this.context.getString(R.string.config_key_premium), true).apply();
                    } else {
                        // Consume the expired purchases so they can be bought again
                        final long currentTimeMillis1 = System.currentTimeMillis();
                        for (Purchase purchase : timedPurchases) {
                            final String productId = purchase.getProducts().get(0);
                            final String[] timedProducts = Statics.PREMIUM_PRODUCT_IDS;
                            final double months = (double) (currentTimeMillis1 - purchase.getPurchaseTime())
                                    / 2592000000L;
                            double maxMonths;
                            if (productId.equals(timedProducts[0])) {
                                maxMonths = 1.0;
                            } else if (productId.equals(timedProducts[1])) {
                                maxMonths = 3.0;
                            } else if (productId.equals(timedProducts[2])) {
                                maxMonths = 6.0;
                            } else if (productId.equals(timedProducts[3])) {
                                maxMonths = 12.0;
                            } else {
                                continue;
                            }
                            if (months > maxMonths) {
                                final BillingClient billingClient = this.iabControl.billingClient;
                                // Consuming is skipped when the client is missing or not
                                // connected; iabControl receives the consume results.
                                if (billingClient != null && billingClient.isReady()) {
                                    final ConsumeParams params = ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken()).build();
                                    this.iabControl.billingClient.consumeAsync(params, this.iabControl);
                                }
                            }
                        }
                        // False is stored right away, while the consumes started above may still
                        // be pending.
                        sharedPreferences.edit()
                                .putBoolean(this.context.getString(R.string.config_key_premium), false).apply();
                    }
                } else {
                    // Reached when purchases exist but none is a PURCHASED premium id.
                    sharedPreferences.edit()
                            .putBoolean(this.context.getString(R.string.config_key_premium), false).apply();
                }
                // Permanent premium products
                for (int i = 0; i < Statics.SUPPORTER_PRODUCT_IDS.length; i++) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                && purchase.getProducts().get(0).equals(Statics.SUPPORTER_PRODUCT_IDS[i])) {
                            sharedPreferences.edit()
                                    .putBoolean(this.context.getString(R.string.config_key_premium), true).apply();
                        }
                    }
                }
                // Consumable products
                for (Purchase purchase : purchases) {
                    final String productId = purchase.getProducts().get(0);
                    final String[] consumableProducts = Statics.DONATION_PRODUCT_IDS;
                    // The match uses contains rather than equals, so any id that includes a
                    // donation id as a substring is consumed, and the purchase state is not
                    // checked.
                    if (!productId.contains(consumableProducts[0])
                            && !purchase.getProducts().get(0).contains(consumableProducts[1])) {
                        continue;
                    }
                    final ConsumeParams params = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build();
                    final BillingClient billingClient = this.iabControl.billingClient;
                    if (billingClient != null && billingClient.isReady()) {
                        this.iabControl.billingClient.consumeAsync(params, this.iabControl);
                    }
                }
                ((MeldungListActivity) this.context)
                        .runOnUiThread(new PrefsStateRunnable(this.context, sharedPreferences, 1));
            } else {
                // An empty purchase list means premium is off.
                sharedPreferences.edit()
                        .putBoolean(this.context.getString(R.string.config_key_premium), false).apply();
            }
            ((MeldungListActivity) this.context)
                    .runOnUiThread(new PrefsStateRunnable(this.context, sharedPreferences, 1));
        } else {
            ((MeldungListActivity) this.context).runOnUiThread(new ActivityRefreshRunnable(this.context));
        }
    }
}
