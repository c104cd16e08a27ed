/*
 * Runs when the upgrade sheet is dismissed and clears the lifetime button's animation, undoing
 * what the show listener started so the next show begins it afresh.
 */
package chatbot.aichat;

import android.content.DialogInterface;
import android.view.View;

class BillingManager$5 implements DialogInterface.OnDismissListener{
    final BillingManager billingManager;
    final View bottomSheetView;
    BillingManager$5(BillingManager billingManager, View bottomSheetView){
        this.billingManager = billingManager;
        this.bottomSheetView = bottomSheetView;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        View button = bottomSheetView.findViewById(R.id.button_lifetime);
        button.clearAnimation();
    }
}
