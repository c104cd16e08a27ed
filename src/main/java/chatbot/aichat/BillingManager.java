package chatbot.aichat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import farry.manager.Protect;

import java.util.List;

/**
 * Owns the Play Billing connection and the purchase bottom sheet, and receives purchase updates as
 * the client's listener.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private final String PREFERENCE_NAME="chatbot_app_preferences";
    private Activity activity;
    private BillingClient billingClient;
    BottomSheetDialog bottomSheetDialog = null;
    public boolean isActivated = false;
    /**
     * When true, the product-details callbacks start the billing flow as soon as details arrive.
     */
    boolean isPurchasing = false;
    Context context;
    /**
     * Cleared when the service disconnects. The product-details callbacks set it to the last
     * product returned.
     */
    ProductDetails subscriptionProductDetails = null;
    ProductDetails onetimeProductDetails = null;
    private SharedPreferences sharedPreferences;
    private final String free_messages_key = "free_messages";

    // Registers the native implementations of this class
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

        startBillingConnection();
        // The dialog must exist before any product-details callback runs, because those callbacks
        // write prices into its views.
        createPurchaseDialog();
        initializeFreeMessages();
    }
        // Подключение к сервису Billing
    private native void startBillingConnection();
    public native void showUpgradeDialog();
    public native void createPurchaseDialog();
    final native void querySubscriptionProductDetails();
    final native void startSubscriptionBilling();
    final native void queryOnetimeProductDetails();
    final native void startOnetimeBilling();
    private native void checkPurchase(String purchaseToken);
    public native void restorePurchase();

    /**
     * The billing client calls this for every purchase update, since this object is registered as
     * its listener.
     */
    @Override
    public native void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);

    private native void initializeFreeMessages();

    public native int getFreeMessages();

    public native void decrementFreeMessages();

    public native void handlePurchase(Purchase purchase);

}
