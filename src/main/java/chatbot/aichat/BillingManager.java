/*
 * Connects to Google Play Billing, builds the upgrade bottom sheet, and keeps a count of free
 * messages in SharedPreferences. A tap on a buy button starts a purchase. If that product's
 * details are not cached yet, the manager sets isPurchasing and queries them, and the query
 * callback starts the purchase again. Purchases restored at connect time and purchases reported
 * after a flow both go through handlePurchase, which sets isPremiumUser and acknowledges new
 * purchases. The numbered listener classes each hold this instance and read or write its
 * package-private fields.
 */
package chatbot.aichat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import farry.manager.Protect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private final String PREFERENCE_NAME="chatbot_app_preferences";
    private Activity activity;
    private BillingClient billingClient;
    BottomSheetDialog bottomSheetDialog = null;
    public boolean isPremiumUser = false;
    /**
     * True between a buy tap that found no product details and the details callback that retries;
     * both purchase types share it.
     */
    boolean isPurchasing = false;
    Context context;
    /**
     * Cached store details: null until a query answers, and set back to null when the billing
     * service disconnects.
     */
    ProductDetails subscriptionProductDetails = null;
    ProductDetails onetimeProductDetails = null;
    private SharedPreferences sharedPreferences;
    /**
     * SharedPreferences key that holds the number of free messages left.
     */
    private final String free_messages_key = "free_messages";
    /**
     * How many messages a user who has not paid may send.
     */
    private static final int FREE_MESSAGES = 5;

    // Hands this class to the protector, which registers nothing now that its methods have Java bodies
    static {
        Protect.classesInit0(2);
    }

    public BillingManager(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;

        // Инициализация BillingClient с PurchasesUpdatedListener
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .enablePrepaidPlans().build())
                .build();

        // The connection is started asynchronously before the sheet is built.
        // initializeFreeMessages also assigns sharedPreferences, so getFreeMessages and
        // decrementFreeMessages rely on the constructor having finished.
        startBillingConnection();
        createPurchaseDialog();
        initializeFreeMessages();
    }
        // Подключение к сервису Billing
    private void startBillingConnection() {
        // Setup results go to BillingManager$1, which restores purchases on success.
        billingClient.startConnection(new BillingManager$1(this));
    }

    /**
     * Shows the sheet that createPurchaseDialog built; the constructor has already called it.
     */
    public void showUpgradeDialog() {
        bottomSheetDialog.show();
    }

    /**
     * Each call builds a new sheet and replaces the field, so the price callbacks write into
     * whichever sheet was built last.
     */
    public void createPurchaseDialog() {
        bottomSheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialogTheme);
        View bottomSheetView = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_upgrade, null);
        bottomSheetDialog.setContentView(bottomSheetView);
        List<FeatureModel> features = new ArrayList<>();
        features.add(new FeatureModel(context.getString(R.string.unlimited_messages_title),
                context.getString(R.string.unlimited_messages_subtitle), R.drawable.dialogue));
        features.add(new FeatureModel(context.getString(R.string.unlimited_images_title),
                context.getString(R.string.unlimited_images_subtitle), R.drawable.image));
        FeaturesListView featuresListView = bottomSheetView.findViewById(R.id.listview_features);
        featuresListView.setAdapter(new FeatureAdapter(context, features));
        bottomSheetView.findViewById(R.id.button_monthly).setOnClickListener(new BillingManager$2(this));
        bottomSheetView.findViewById(R.id.button_lifetime).setOnClickListener(new BillingManager$3(this));
        Animation pulseAnimation = AnimationUtils.loadAnimation(context, R.anim.pulse_animation);
        bottomSheetDialog.setOnShowListener(new BillingManager$4(this, bottomSheetView, pulseAnimation));
        bottomSheetDialog.setOnDismissListener(new BillingManager$5(this, bottomSheetView));
    }

    final void querySubscriptionProductDetails() {
        billingClient.queryProductDetailsAsync(productDetailsParams(R.string.sku_monthly, BillingClient.ProductType.SUBS),
                new BillingManager$6(this));
    }

    /**
     * Without product details the purchase is marked pending and the details are asked for; their
     * callback starts the flow again.
     */
    final void startSubscriptionBilling() {
        if (subscriptionProductDetails == null) {
            isPurchasing = true;
            querySubscriptionProductDetails();
            return;
        }
        isPurchasing = false;
        // Uses the first subscription offer, the same one whose price BillingManager$6 puts into
        // the terms text.
        launchBillingFlow(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(subscriptionProductDetails)
                .setOfferToken(subscriptionProductDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                .build());
    }

    final void queryOnetimeProductDetails() {
        billingClient.queryProductDetailsAsync(productDetailsParams(R.string.sku_lifetime, BillingClient.ProductType.INAPP),
                new BillingManager$7(this));
    }

    /**
     * Same wait-then-retry pattern as startSubscriptionBilling; a one-time product needs no offer
     * token.
     */
    final void startOnetimeBilling() {
        if (onetimeProductDetails == null) {
            isPurchasing = true;
            queryOnetimeProductDetails();
            return;
        }
        isPurchasing = false;
        launchBillingFlow(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(onetimeProductDetails)
                .build());
    }

    /**
     * Builds a query for exactly one product of the given type (SUBS or INAPP); the product ID is
     * read from a string resource.
     */
    private QueryProductDetailsParams productDetailsParams(int productIdResource, String productType) {
        return QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(context.getString(productIdResource))
                        .setProductType(productType)
                        .build()))
                .build();
    }

    /**
     * The flow is launched from the held activity. Its result comes back through
     * onPurchasesUpdated, because this class is the client's listener.
     */
    private void launchBillingFlow(BillingFlowParams.ProductDetailsParams productDetailsParams) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                .build());
    }

    /**
     * Acknowledges the purchase by its token; the answer goes to BillingManager$8.
     */
    private void checkPurchase(String purchaseToken) {
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                new BillingManager$8(this));
    }

    /**
     * Asks the store for the user's subscriptions and one-time purchases.
     */
    public void restorePurchase() {
        // Runs two separate queries, one per product type, each with its own callback; either may
        // mark the user premium, in whichever order they answer.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new BillingManager$9(this));
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new BillingManager$9(this));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed flow, or a null list, leaves the state unchanged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * The free messages are counted once, on the first start.
     */
    private void initializeFreeMessages() {
        sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The count is seeded only when the key is absent, so a used-up count is not reset on the
        // next start.
        if (!sharedPreferences.contains(free_messages_key)) {
            sharedPreferences.edit().putInt(free_messages_key, FREE_MESSAGES).apply();
        }
    }

    public int getFreeMessages() {
        // Returns 0 if the key is missing.
        return sharedPreferences.getInt(free_messages_key, 0);
    }

    public void decrementFreeMessages() {
        int freeMessages = getFreeMessages();
        // The count stops at zero. Five calls take the initial 5 down to 0, and later calls leave
        // it at 0.
        if (freeMessages > 0) {
            sharedPreferences.edit().putInt(free_messages_key, freeMessages - 1).apply();
        }
    }

    /**
     * A purchased item makes the user premium; the store wants each purchase acknowledged once.
     */
    public void handlePurchase(Purchase purchase) {
        // A pending purchase is skipped here until the store reports it as PURCHASED in a later
        // update or restore.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            isPremiumUser = true;
            // Only unacknowledged purchases are sent, so restoring a purchase that was already
            // acknowledged does not send it again.
            if (!purchase.isAcknowledged()) {
                checkPurchase(purchase.getPurchaseToken());
            }
        }
    }

}
