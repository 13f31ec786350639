/*
 * Stand-in for the Play Billing client library (com.android.billingclient.api), which can not be
 * had here. Only the members the app calls.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
