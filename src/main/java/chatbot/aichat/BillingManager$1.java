/*
 * Connection listener for the billing client: after a successful setup it asks the store for
 * existing purchases, and on disconnect it drops the cached product details.
 */
package chatbot.aichat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class BillingManager$1 implements BillingClientStateListener{
    final BillingManager billingManager;
    BillingManager$1(BillingManager billingManager){
        this.billingManager = billingManager;
    }
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Подключено успешно, проверяем покупки пользователя
            billingManager.restorePurchase();
            if (false) {
                billingManager.querySubscriptionProductDetails();
                billingManager.queryOnetimeProductDetails();
            }

        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // With both fields cleared, the next buy tap queries the details again instead of using
        // the old ones.
        billingManager.subscriptionProductDetails = null;
        billingManager.onetimeProductDetails = null;
    }
}
