/*
 * Handles the answer to a purchases query by passing each owned purchase to handlePurchase, which
 * marks the user premium and acknowledges new purchases.
 */
package chatbot.aichat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

class BillingManager$9 implements PurchasesResponseListener{
    final BillingManager billingManager;
    BillingManager$9(BillingManager billingManager){
        this.billingManager = billingManager;
    }
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // A failed query or an empty list changes nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                billingManager.handlePurchase(purchase);
            }
        }

    }
}
