/*
 * Plays one of two roles, depending on what target is. As a purchases response listener with an
 * IABPurchaseWrapper target, it records the owned product ids and then asks for details of the
 * sellable products. As a preference click listener with a SettingsFragmentHelp target, it opens a
 * web page. Each callback casts target to its own type, so an instance works only in the role it
 * was built for.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.talvator.polizeibericht.IABPurchaseWrapper;
import com.talvator.polizeibericht.SettingsFragmentHelp;
import com.talvator.polizeibericht.Statics;

import java.util.ArrayList;
import java.util.List;

import billing.ProductDetailsCallback;

public final class ProductQueryListener implements PurchasesResponseListener, Preference.OnPreferenceClickListener {
    public final Object target;

    public ProductQueryListener(final Object target) {
        this.target = target;
    }

    @Override
    public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> purchases) {
        final IABPurchaseWrapper purchaseWrapper = (IABPurchaseWrapper) this.target;
        // Owned ids are refreshed only on OK (code 0); the product details query below runs even
        // when the purchase query failed.
        if (billingResult.getResponseCode() == 0) {
            purchaseWrapper.listPurchases.clear();
            for (Purchase purchase : purchases) {
                // Only the first product id of each purchase is stored.
                purchaseWrapper.listPurchases.add(purchase.getProducts().get(0));
            }
            purchaseWrapper.updateUi();
        }
        // The query covers the first two donation ids, the first four premium ids and the
        // supporter id at index 3; each array must be long enough for these indexes, or they
        // throw.
        final ArrayList<String> productIds = new ArrayList<>();
        final String[] consumableProducts = Statics.DONATION_PRODUCT_IDS;
        productIds.add(consumableProducts[0]);
        productIds.add(consumableProducts[1]);
        final String[] timedProducts = Statics.PREMIUM_PRODUCT_IDS;
        productIds.add(timedProducts[0]);
        productIds.add(timedProducts[1]);
        productIds.add(timedProducts[2]);
        productIds.add(timedProducts[3]);
        productIds.add(Statics.SUPPORTER_PRODUCT_IDS[3]);
        final ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIds) {
            // Every product is queried as a one-time "inapp" product, subscriptions included in
            // none of them.
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
                    .setProductType("inapp").build());
        }
        final QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList)
                .build();
        // Details arrive asynchronously in ProductDetailsCallback, which is handed the wrapper so
        // it can update it.
        purchaseWrapper.billingClient.queryProductDetailsAsync(params, new ProductDetailsCallback(purchaseWrapper));
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        final SettingsFragmentHelp settingsFragment = (SettingsFragmentHelp) this.target;
        final Uri uri = Uri.parse("https://news-site.example");
        // Returning true tells the preference framework that the click was handled.
        settingsFragment.startActivity(new Intent("android.intent.action.VIEW", uri));
        return true;
    }
}
