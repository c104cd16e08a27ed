/*
 * Runs when the upgrade sheet is shown and starts the pulse animation on its lifetime button. The
 * dismiss listener clears it, so the button pulses only while the sheet is on screen.
 */
package chatbot.aichat;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;

class BillingManager$4 implements DialogInterface.OnShowListener{
    final BillingManager billingManager;
    final View bottomSheetView;
    final Animation pulseAnimation;
    BillingManager$4(BillingManager billingManager, View bottomSheetView, Animation pulseAnimation){
        this.billingManager = billingManager;
        this.bottomSheetView = bottomSheetView;
        this.pulseAnimation = pulseAnimation;
    }
    @Override
    public void onShow(DialogInterface dialog) {
        View button = bottomSheetView.findViewById(R.id.button_lifetime);
        button.startAnimation(pulseAnimation);
    }
}
