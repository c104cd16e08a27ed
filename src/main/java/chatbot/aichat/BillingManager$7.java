/*
 * Handles the answer to the lifetime product query. It caches the product and puts its formatted
 * price into the lifetime button's label. It then resumes a purchase that was waiting on these
 * details.
 */
package chatbot.aichat;

import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

class BillingManager$7 implements ProductDetailsResponseListener{
        final BillingManager billingManager;

     BillingManager$7(BillingManager billingManager) {
        this.billingManager = billingManager;
     }

        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // The last product in the list is kept; an empty list leaves the field unchanged.
                for (ProductDetails productDetails : productDetailsList) {
                    billingManager.onetimeProductDetails = productDetails;
                }
                if(billingManager.onetimeProductDetails!=null) {
                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = billingManager.onetimeProductDetails.getOneTimePurchaseOfferDetails();
                    String formattedPrice = oneTimePurchaseOfferDetails.getFormattedPrice();
                    // The label resource holds a placeholder price, which is replaced by the
                    // store's formatted price.
                    String newText = billingManager.context.getString(R.string.lifetime).replace("$9.99", formattedPrice);
                    TextView lifetimeButton = billingManager.bottomSheetDialog.findViewById(R.id.button_lifetime);
                    lifetimeButton.setText(newText);
                }
                // With the details now cached, startOnetimeBilling launches the flow instead of
                // querying again.
                if (billingManager.isPurchasing) {
                    billingManager.startOnetimeBilling();
                }

            }
        }

}
