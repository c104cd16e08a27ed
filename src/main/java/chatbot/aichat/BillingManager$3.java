/*
 * Click listener for the lifetime button; it starts the one-time purchase on the manager it holds.
 */
package chatbot.aichat;

import android.view.View;

class BillingManager$3 implements View.OnClickListener{
    final BillingManager billingManager;
    BillingManager$3(BillingManager billingManager){
        this.billingManager = billingManager;
    }
    @Override
    public void onClick(View v) {
        billingManager.startOnetimeBilling();
    }
}
