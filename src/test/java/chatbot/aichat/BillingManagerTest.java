/*
 * Tests BillingManager as ChatActivity creates it. It covers the free-message count that gates
 * sending, which purchase states and billing results grant premium, the upgrade sheet with its
 * feature list and lifetime button, and how store prices fill in the sheet. Purchase and
 * ProductDetails objects are built from JSON, and the billing callbacks are called directly, so no
 * store connection is involved.
 */
package chatbot.aichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Constructor;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    @Rule
    public final AppRule app = new AppRule();

    private static Purchase purchase(int purchaseState) throws Exception {
        // In the billing library's raw JSON, purchaseState 0 reads as PURCHASED and 4 as PENDING.
        return new Purchase(new JSONObject().put("purchaseState", purchaseState).put("acknowledged", true)
                .put("purchaseToken", "token").put("productId", "premium_lifetime").toString(), "signature");
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    @Test
    public void freeMessagesCountDownAndAtZeroOnlyAPurchaseLetsASendThrough() throws Exception {
        ChatActivity activity = app.openChat(new Intent());
        BillingManager billing = activity.billingManager;
        // A new install starts with 5 free messages, and the first send uses one, leaving 4.
        assertEquals(5, billing.getFreeMessages());
        app.sendAndWait(activity, "One");
        assertEquals(4, billing.getFreeMessages());
        // Five decrements from 4 still end at 0, so the count stops at zero instead of going
        // negative.
        for (int i = 0; i < 5; i++) billing.decrementFreeMessages();
        assertEquals(0, billing.getFreeMessages());

        int shown = activity.getMessages().size();
        app.send(activity, "Blocked");
        // At zero the send stops before anything is added: the upgrade sheet opens, the list keeps
        // its size, and the server has still seen only the first request.
        assertTrue(billing.bottomSheetDialog.isShowing());
        assertEquals(shown, activity.getMessages().size());
        assertEquals(1, app.getOpenAi().getServer().getRequestCount());

        // A purchased state makes the user premium at once, and premium sends go through despite
        // the zero count. The reply's 3 is "One", its reply and "Paid", so the blocked text never
        // entered the history.
        billing.handlePurchase(purchase(0));
        assertTrue(billing.isPremiumUser);
        app.sendAndWait(activity, "Paid");
        assertEquals("You said \"Paid\" in 3 messages.", activity.getMessages().get(activity.getMessages().size() - 1).getText());
    }

    @Test
    public void onlyAPurchasedItemFromASuccessfulUpdateMakesTheUserPremium() throws Exception {
        BillingManager billing = app.openChat(new Intent()).billingManager;
        // A pending purchase, a purchased item with a non-OK result, and an OK result with a null
        // list each leave the user without premium. Only an OK result that carries a purchased
        // item grants it.
        billing.handlePurchase(purchase(4)); // pending
        billing.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED),
                Collections.singletonList(purchase(0)));
        billing.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), null);
        assertFalse(billing.isPremiumUser);
        billing.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase(0)));
        assertTrue(billing.isPremiumUser);
    }

    @Test
    public void theUpgradeSheetListsTheFeaturesPulsesAndAsksForDetailsBeforeBuying() {
        BillingManager billing = app.openChat(new Intent()).billingManager;
        billing.showUpgradeDialog();
        // Runs posted work so that the sheet's views are in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView features = billing.bottomSheetDialog.findViewById(R.id.listview_features);
        // Two features are listed, and the second reads back as the images FeatureModel held by
        // the adapter.
        assertEquals(2, features.getAdapter().getCount());
        assertEquals("Unlimited images", ((FeatureModel) features.getAdapter().getItem(1)).title);
        TextView lifetime = billing.bottomSheetDialog.findViewById(R.id.button_lifetime);
        // The lifetime button carries an animation while the sheet is open, and it has none after
        // the sheet is dismissed and the looper has idled.
        assertNotNull(lifetime.getAnimation());

        lifetime.performClick();
        // A click marks a purchase as in progress even though no store details have arrived yet.
        assertTrue(billing.isPurchasing);
        billing.bottomSheetDialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(lifetime.getAnimation());
    }

    @Test
    public void storePricesReplaceThePlaceholdersInTheSheet() throws Exception {
        BillingManager billing = app.openChat(new Intent()).billingManager;
        // The JSON-taking constructor of ProductDetails is not public, so reflection opens it.
        Constructor<ProductDetails> details = ProductDetails.class.getDeclaredConstructor(String.class);
        details.setAccessible(true);
        // The details go straight to the product-details listener built with this billing manager,
        // with an OK result, as the billing client would deliver them.
        new BillingManager$7(billing).onProductDetailsResponse(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(details.newInstance(new JSONObject().put("productId", "premium_lifetime")
                        .put("type", "inapp").put("oneTimePurchaseOfferDetails", new JSONObject()
                                .put("priceAmountMicros", 4990000).put("priceCurrencyCode", "EUR").put("formattedPrice", "€4.99"))
                        .toString())));
        // The button shows "Lifetime" plus formattedPrice, so "€4.99" becomes "Lifetime €4.99";
        // priceAmountMicros 4990000 is 4.99 in millionths.
        assertEquals("Lifetime €4.99", ((TextView) billing.bottomSheetDialog.findViewById(R.id.button_lifetime)).getText().toString());

        // The monthly offer has a free P1W phase (recurrenceMode 2, finite) followed by €2.49 per
        // P1M (recurrenceMode 1, infinite). The terms line must take the paid phase, not "Free".
        new BillingManager$6(billing).onProductDetailsResponse(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(details.newInstance(new JSONObject().put("productId", "premium_monthly")
                        .put("type", "subs").put("subscriptionOfferDetails", new org.json.JSONArray().put(new JSONObject()
                                .put("offerIdToken", "offer").put("basePlanId", "monthly").put("offerTags", new org.json.JSONArray())
                                .put("pricingPhases", new org.json.JSONArray()
                                        .put(new JSONObject().put("priceAmountMicros", 0).put("formattedPrice", "Free")
                                                .put("billingPeriod", "P1W").put("recurrenceMode", 2).put("priceCurrencyCode", "EUR"))
                                        .put(new JSONObject().put("priceAmountMicros", 2490000).put("formattedPrice", "€2.49")
                                                .put("billingPeriod", "P1M").put("recurrenceMode", 1).put("priceCurrencyCode", "EUR")))))
                        .toString())));
        assertEquals("€2.49 a month, cancel anytime.",
                ((TextView) billing.bottomSheetDialog.findViewById(R.id.textview_subscription_terms)).getText().toString());
    }
}
