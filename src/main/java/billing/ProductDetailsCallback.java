/*
 * Billing listener for a product details query. On an OK response it replaces the wrapper's
 * product list with the details that came back.
 */
package billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.talvator.polizeibericht.IABPurchaseWrapper;

import java.util.List;

/**
 * Keeps the queried product details in the wrapper, where buyItem looks them up.
 */
public final class ProductDetailsCallback implements ProductDetailsResponseListener {
    public final IABPurchaseWrapper purchaseWrapper;

    public ProductDetailsCallback(final IABPurchaseWrapper purchaseWrapper) {
        this.purchaseWrapper = purchaseWrapper;
    }

    @Override
    public void onProductDetailsResponse(final BillingResult billingResult, final List<ProductDetails> productDetailsList) {
        // On any other response code the previous list is left as it was, so details from an
        // earlier successful query still serve.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Clearing first keeps duplicates out when the query runs more than once.
            this.purchaseWrapper.productDetails.clear();
            this.purchaseWrapper.productDetails.addAll(productDetailsList);
        }
    }
}
