/*
 * Runs in-app purchases for UnterstuetzenActivity: init connects the billing client,
 * onBillingSetupFinished queries owned purchases through ProductQueryListener, and buyItem starts
 * the store's purchase flow for a product found in productDetails. Results come back in
 * onPurchasesUpdated, which consumes donation products, acknowledges the others, records their IDs
 * in listPurchases and refreshes five purchase buttons through updateUi.
 * onAcknowledgePurchaseResponse then sets or clears the premium flag in the shared preference
 * file. The context is held weakly and checked in each method, and wrappedDestroy ends the
 * connection opened by init.
 */
package com.talvator.polizeibericht;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.listeners.AdInitOrAlertRunnable;
import app.listeners.ConsumeAllPurchasesListener;
import app.listeners.ProductQueryListener;
import app.listeners.PurchaseButtonsUpdater;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class IABPurchaseWrapper
implements BillingClientStateListener,
        PurchasesUpdatedListener,
        ConsumeResponseListener,
        AcknowledgePurchaseResponseListener{

    /**
     * Null until init runs with a live context.
     */
    public BillingClient billingClient;
    /**
     * buyItem refuses to buy and shows a billing error while this list is empty.
     */
    public final ArrayList<ProductDetails> productDetails = new ArrayList<>();
    /**
     * onPurchasesUpdated appends the first product ID of each completed non-donation purchase;
     * nothing here removes or de-duplicates entries.
     */
    public final List<String> listPurchases = new ArrayList<>();
    public final WeakReference<Context> contextRef;

    public IABPurchaseWrapper(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * The context must be an UnterstuetzenActivity, since it is cast without a check; the message
     * is shown on its UI thread.
     */
    public final void showMessage(String message) {

        Context context = contextRef.get();
        if(context == null) return;

        ((UnterstuetzenActivity) context).runOnUiThread(
                new AdInitOrAlertRunnable(context, message)
        );
    }

    public void rateApp() {
        Context context = contextRef.get();
        if(context == null) return;

        // Opens the app's page in the store app; if no activity handles that URI, the store's web
        // page is opened instead, and that second start is not guarded.
        final Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public void togglePremium() {
        Context context = contextRef.get();
        if(context == null) return;

        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.pref_filename), Context.MODE_PRIVATE);

        // A missing flag reads as false, so the first call sets premium to true and each later
        // call flips it.
        boolean hasPremium = sharedPref.getBoolean(context.getString(R.string.config_key_premium), false);

        SharedPreferences.Editor opts = sharedPref.edit();
        opts.putBoolean(context.getString(R.string.config_key_premium), !hasPremium);
        opts.apply();
    }

    public void buyItem(String itemId) {

        Context context = contextRef.get();
        if(context == null) return;

        // Refuses to buy until product details are loaded and the client is connected and ready.
        if(productDetails.size() <= 0 || billingClient == null || !billingClient.isReady()) {
            showMessage(context.getString(R.string.err_billing_short));
            return;
        }

        ProductDetails productToBuy = null;
        // The first product whose ID equals itemId wins; an unknown ID leaves productToBuy null
        // and nothing happens, with no message.
        for(ProductDetails d : productDetails) {
            if (d.getProductId().equals(itemId)) {
                productToBuy = d;
                break;
            }
        }

        if(productToBuy != null) {

            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productToBuy)
                            .build()
            );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // The result only says whether the flow could start; the purchase outcome arrives
            // later in onPurchasesUpdated.
            BillingResult billingResult = billingClient.launchBillingFlow((UnterstuetzenActivity) context, billingFlowParams);
            if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                showMessage(context.getString(R.string.support_purchase_canceled));
            }
        }
    }

    /**
     * consume all purchases
     */
    public void consumeAllPurchases() {

        Context context = contextRef.get();
        if(context == null) return;

        // Does nothing if the client is missing or not ready; the purchases found go to
        // ConsumeAllPurchasesListener.
        if(billingClient != null && billingClient.isReady()) {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    new ConsumeAllPurchasesListener(this)
            );
        }
    }

    public void updateUi() {
        final Context context = contextRef.get();
        if (!(context instanceof AppCompatActivity)) return;

        AppCompatActivity activity = (AppCompatActivity)context;

        // Parallel arrays: index i holds the button and the active icon for the same product, with
        // indexes 0 to 3 taking PREMIUM_PRODUCT_IDS[0] to [3] for the 1m, 3m, 6m and 12m views and
        // index 4 taking SUPPORTER_PRODUCT_IDS[3] for the life views.
        View[] buttons = new View[5];
        View[] icons = new View[5];

        // All ten views must exist in the current layout; findViewById returns null otherwise and
        // setTag would throw.
        View btnPremium1m = activity.findViewById(R.id.btn_premium_1m);
        View iconPremium1m = activity.findViewById(R.id.icon_purchase_active_1m);
        // Button and icon get the same product ID as their tag, which links both to that product.
        btnPremium1m.setTag(Statics.PREMIUM_PRODUCT_IDS[0]);
        iconPremium1m.setTag(Statics.PREMIUM_PRODUCT_IDS[0]);
        buttons[0] = btnPremium1m;
        icons[0] = iconPremium1m;

        View btnPremium3m = activity.findViewById(R.id.btn_premium_3m);
        View iconPremium3m = activity.findViewById(R.id.icon_purchase_active_3m);
        btnPremium3m.setTag(Statics.PREMIUM_PRODUCT_IDS[1]);
        iconPremium3m.setTag(Statics.PREMIUM_PRODUCT_IDS[1]);
        buttons[1] = btnPremium3m;
        icons[1] = iconPremium3m;

        View btnPremium6m = activity.findViewById(R.id.btn_premium_6m);
        View iconPremium6m = activity.findViewById(R.id.icon_purchase_active_6m);
        btnPremium6m.setTag(Statics.PREMIUM_PRODUCT_IDS[2]);
        iconPremium6m.setTag(Statics.PREMIUM_PRODUCT_IDS[2]);
        buttons[2] = btnPremium6m;
        icons[2] = iconPremium6m;

        View btnPremium12m = activity.findViewById(R.id.btn_premium_12m);
        View iconPremium12m = activity.findViewById(R.id.icon_purchase_active_12m);
        btnPremium12m.setTag(Statics.PREMIUM_PRODUCT_IDS[3]);
        iconPremium12m.setTag(Statics.PREMIUM_PRODUCT_IDS[3]);
        buttons[3] = btnPremium12m;
        icons[3] = iconPremium12m;

        View btnPremiumLife = activity.findViewById(R.id.btn_premium_life);
        View iconPremiumLife = activity.findViewById(R.id.icon_purchase_active_life);
        btnPremiumLife.setTag(Statics.SUPPORTER_PRODUCT_IDS[3]);
        iconPremiumLife.setTag(Statics.SUPPORTER_PRODUCT_IDS[3]);
        buttons[4] = btnPremiumLife;
        icons[4] = iconPremiumLife;

        // The show and hide work is left to PurchaseButtonsUpdater on the UI thread, given this
        // wrapper, both arrays and the activity.
        activity.runOnUiThread(new PurchaseButtonsUpdater(this, buttons, icons, activity));
    }

    /**
     * init the IABWrapper instance
     */
    public void init() {
        Context context = contextRef.get();
        if(context == null) return;

        // This object receives both purchase updates and the setup result.
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        Context context = contextRef.get();
        if(context == null) return;

        // On success the purchases already owned are queried and passed to ProductQueryListener;
        // any other code only shows an error message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            if(billingClient != null && billingClient.isReady()) {
                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                        new ProductQueryListener(this)
                );
            }
        } else {
            // Handle any other error codes.
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            showMessage(context.getString(R.string.err_billing_setup));
        }
    }

    @Override
    public void onBillingServiceDisconnected() {

    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

        final Context context = contextRef.get();
        if(context == null) return;

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                purchases != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE);

            for (Purchase purchase : purchases) {

                // Only completed purchases are handled; pending ones and other states are skipped
                // here.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                    // Only the first product of each purchase is checked, and by substring: an ID
                    // that contains either donation ID counts as a donation.
                    if (purchase.getProducts().get(0).contains(Statics.DONATION_PRODUCT_IDS[0]) ||
                            purchase.getProducts().get(0).contains(Statics.DONATION_PRODUCT_IDS[1])) {
                        // Donations are consumed so they can be bought again; their thank-you
                        // follows in onConsumeResponse.
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        if(billingClient != null && billingClient.isReady())
                            billingClient.consumeAsync(consumeParams, this);
                    } else {
                        listPurchases.add(purchase.getProducts().get(0));
                        // Non-consumed purchases have to be acknowledged, and the premium flag is
                        // set in onAcknowledgePurchaseResponse once that succeeds; already
                        // acknowledged ones do not change the flag here.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
                        }

                        // Shown once per such purchase, so a batch of two gives two messages.
                        showMessage(context.getString(R.string.support_purchase_thankyou));
                    }
                }
            }

            // Refreshes the buttons after every OK batch, even when nothing in it was completed.
            updateUi();

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            showMessage(context.getString(R.string.support_purchase_canceled));
        } else {
            // Handle any other error codes.
            String debugMessage = billingResult.getDebugMessage();
            // Any other result shows a fixed message followed by the library's debug message.
            showMessage("Fehler bei der Transaktion. Der Server meldet: " + debugMessage);
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        final Context context = contextRef.get();
        if(context == null) return;

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE);

        // Each response overwrites the flag: OK sets premium and anything else clears it, so with
        // several acknowledgements the last response to arrive decides.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            prefs.edit().putBoolean(context.getString(R.string.config_key_premium), true).apply();
        } else {
            // Handle any other error codes.
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            showMessage("Fehler bei der Transaktion. Der Server meldet: " + debugMessage);
            prefs.edit().putBoolean(context.getString(R.string.config_key_premium), false).apply();
        }
    }

    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
        Context context = contextRef.get();

        if(context == null) return;

        // Only a successful consume is reported; a failed one stays silent.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            showMessage(context.getString(R.string.support_purchase_dono_thankyou));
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

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
