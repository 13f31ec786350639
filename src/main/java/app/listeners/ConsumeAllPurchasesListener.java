/*
 * Handles a purchase query result by consuming every returned purchase through the wrapper's
 * billing client, then toggling premium, showing the consumed product ids and refreshing the UI.
 * The wrapper is also passed as the consume callback, so each asynchronous consume result goes
 * back to it. An error code or an empty list only shows a message and leaves everything else
 * unchanged.
 */
package app.listeners;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.talvator.polizeibericht.IABPurchaseWrapper;

import java.util.List;

public final class ConsumeAllPurchasesListener implements PurchasesResponseListener {
    public final IABPurchaseWrapper purchaseWrapper;

    public ConsumeAllPurchasesListener(final IABPurchaseWrapper purchaseWrapper) {
        this.purchaseWrapper = purchaseWrapper;
    }

    @Override
    public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> purchases) {
        final StringBuilder builder = new StringBuilder();
        // Response code 0 is the billing library's OK; a failed query and a query with zero
        // purchases both fall to the else branch.
        if (billingResult.getResponseCode() == 0 && purchases.size() > 0) {
            // The wrapper's list of owned ids is emptied here and is not refilled anywhere in this
            // method.
            this.purchaseWrapper.listPurchases.clear();
            for (Purchase purchase : purchases) {
                final ConsumeParams params = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                this.purchaseWrapper.billingClient.consumeAsync(params, this.purchaseWrapper);
                // Only the first product id of each purchase goes into the message, one per line.
                builder.append(purchase.getProducts().get(0));
                builder.append("\n");
            }
            // This runs as soon as all consumes have been started, before any asynchronous consume
            // result has arrived.
            this.purchaseWrapper.togglePremium();
            this.purchaseWrapper.showMessage("konsumiert: " + builder);
            this.purchaseWrapper.updateUi();
        } else {
            this.purchaseWrapper.showMessage("Keine Eink\u00e4ufe vorhanden oder Fehler bei Abfrage");
        }
    }
}
