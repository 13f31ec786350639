/*
 * Stand-in for the Play Billing client library (com.android.billingclient.api), which can not be
 * had here. Only the members the app calls.
 *
 * It connects at once and is ready, and answers product queries with details for the ids asked.
 * It holds no purchase, so every purchase query answers unpaid, and a billing flow ends as
 * cancelled by the user. Only a test's own call of addPurchaseForTest adds a purchase; consume
 * and acknowledge act on what it holds. Answers are posted to the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    /** the answer for a token it doesn't hold */
    private static final int ITEM_NOT_OWNED = 8;

    /** purchases of the account, shared by all clients; only tests add to it */
    private static final List<Purchase> purchases = new ArrayList<>();
    private static int tokenCount;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the account now holds a purchase of productId, bought at purchaseTime. */
    public static synchronized void addPurchaseForTest(String productId, long purchaseTime) {
        purchases.add(new Purchase(productId, purchaseTime, "token." + productId + "." + ++tokenCount));
    }

    /** For tests only: the account holds no purchase again. */
    public static synchronized void clearPurchasesForTest() {
        purchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        final List<Purchase> held;
        synchronized (BillingClient.class) {
            held = new ArrayList<>(purchases);
        }
        handler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), held));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId));
        }
        handler.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        final boolean held;
        synchronized (BillingClient.class) {
            held = purchases.remove(find(params.purchaseToken));
        }
        handler.post(() -> responseListener.onConsumeResponse(
                result(held ? BillingResponseCode.OK : ITEM_NOT_OWNED), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        final Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = find(params.purchaseToken);
            if (purchase != null) purchase.acknowledged = true;
        }
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(
                result(purchase != null ? BillingResponseCode.OK : ITEM_NOT_OWNED)));
    }

    private static Purchase find(String purchaseToken) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
        }
        return null;
    }
}
