/*
 * Handles the answer to the subscription details query. It caches the returned product and writes
 * that product's paid price into the terms text of the upgrade sheet. If a buy tap was waiting on
 * these details, it starts the subscription flow again.
 */
package chatbot.aichat;

import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

class BillingManager$6 implements ProductDetailsResponseListener{
    final BillingManager billingManager;
    BillingManager$6(BillingManager billingManager) {
        this.billingManager = billingManager;
    }
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Each product overwrites the field, so the last one in the list is kept; an empty
            // list leaves any earlier value in place.
            for (ProductDetails productDetails : productDetailsList) {
                billingManager.subscriptionProductDetails = productDetails;
            }
            if (billingManager.subscriptionProductDetails != null) {
                if (billingManager.subscriptionProductDetails.getSubscriptionOfferDetails() != null) {
                    // Only the first offer's pricing phases are read, the same offer whose token
                    // startSubscriptionBilling passes to the flow.
                    List<ProductDetails.PricingPhase> pricingPhases = billingManager.subscriptionProductDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
                    // Присваиваем значение цены форматированной цене
                    String priceText = null;
                    for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
                        long price = pricingPhase.getPriceAmountMicros();
                        // Free phases such as a trial are skipped, and the first paid phase with a
                        // billing period gives the text. Example: phases [free for P1W, 2.99 for
                        // P1M] give the 2.99 string.
                        if (price > 0L) {
                            String billingPeriod = pricingPhase.getBillingPeriod();
                            if (billingPeriod.contains("P")) {
                                priceText = pricingPhase.getFormattedPrice();
                                break;
                            }
                        }
                    }
                    TextView subscriptionTerms = billingManager.bottomSheetDialog.findViewById(R.id.textview_subscription_terms);
                    // Puts the store's formatted price in place of the placeholder price in the
                    // string resource.
                    String newText = billingManager.context.getString(R.string.subscription_terms).replace("$1.99", priceText);
                    subscriptionTerms.setText(newText);
                }
            }
            // If a tap was waiting, the flag is still true; startSubscriptionBilling now finds the
            // cached details, clears the flag and launches the flow.
            if (billingManager.isPurchasing) {
                billingManager.startSubscriptionBilling();
            }
        }
    }
}
