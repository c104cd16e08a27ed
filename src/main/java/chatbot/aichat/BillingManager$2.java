/*
 * Click listener for the monthly button; it starts the subscription purchase on the manager it
 * holds.
 */
package chatbot.aichat;

import android.view.View;

class BillingManager$2 implements View.OnClickListener{
    final BillingManager billingManager;
    BillingManager$2(BillingManager billingManager){
        this.billingManager = billingManager;
    }
    @Override
    public void onClick(View v) {
        billingManager.startSubscriptionBilling();
    }
}
