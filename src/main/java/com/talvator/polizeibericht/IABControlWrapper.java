/*
 * Connects to the billing service for MeldungListActivity and checks existing in-app purchases
 * once the connection is up. init builds the client with this object as its listener and starts
 * the connection; onBillingSetupFinished then queries purchases through PurchaseQueryCallback, or
 * posts a refresh or an error runnable to the activity's UI thread. The context is held weakly, so
 * each callback first checks it is still there, and wrappedDestroy ends the connection opened by
 * init.
 */
package com.talvator.polizeibericht;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.listeners.ActivityRefreshRunnable;
import app.listeners.AdInitOrAlertRunnable;
import app.listeners.PurchaseQueryCallback;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.lang.ref.WeakReference;
import java.util.List;

public class IABControlWrapper
implements BillingClientStateListener,
        ConsumeResponseListener,
        PurchasesUpdatedListener
{
    public final WeakReference<Context> contextRef;
    /**
     * Null until init runs with a live context.
     */
    public BillingClient billingClient;

    public IABControlWrapper(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public void init() {

        final Context context = contextRef.get();
        if(context == null) {
            Log.e("IABControlWrapper", "init context NULL");
            return;
        }

        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

        final Context context = contextRef.get();
        if(context == null) return;

        // Only a MeldungListActivity is handled; with any other context the setup result is
        // ignored.
        if (context instanceof MeldungListActivity) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                // When setup reports OK but the client is not ready, the activity is only
                // refreshed and no purchases are queried.
                if(billingClient != null && billingClient.isReady()) {
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build(),
                            new PurchaseQueryCallback(this, context)
                    );
                } else {
                    ((MeldungListActivity)context).runOnUiThread(
                            new ActivityRefreshRunnable(context)
                    );
                }
            } else {
                ((MeldungListActivity)context).runOnUiThread(
                        new AdInitOrAlertRunnable(context, context.getString(R.string.err_billing_setup))
                );
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {

    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

    }

    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {

        // The context must be a MeldungListActivity here, since it is cast without a check before
        // the message is posted.
        Context context = contextRef.get();

        if(context == null) return;

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            final String msg = context.getString(R.string.support_purchase_consumed);

            Context insideContext = contextRef.get();
            if(insideContext != null) {

                ((MeldungListActivity) insideContext).runOnUiThread(
                        new AdInitOrAlertRunnable(insideContext, msg)
                );
            }
        }
    }

    /**
     * call this method to properly shutdown
     * the IAB billing client
     */
    public void wrappedDestroy() {
        if(billingClient != null) {
            billingClient.endConnection();
        }
    }
}
