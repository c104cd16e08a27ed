/*
 * Receives the store's answer to acknowledging a purchase; the body is empty, so nothing here acts
 * on that answer.
 */
package chatbot.aichat;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

class BillingManager$8 implements AcknowledgePurchaseResponseListener{
    final BillingManager billingManager;
    BillingManager$8(BillingManager billingManager){
        this.billingManager = billingManager;
    }
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    }
}
