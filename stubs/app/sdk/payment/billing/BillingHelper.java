// Stand-in for the Google Play billing helper: Play Store purchases are simulated. A purchase is
// paid only after a test's own approveNextPurchase() call; owned purchases are kept in a static list.
package app.sdk.payment.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class BillingHelper {
    private static final String TAG = "BillingHelper";
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    /**
     * Owned, unconsumed purchases. Static, so a helper built later (a new start-up) still sees
     * them; tests may add a purchase here to stand for one left pending.
     */
    public static final List<Purchase> ownedPurchases = Collections.synchronizedList(new ArrayList<Purchase>());

    private static int approvals;

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);

        void onSetupError();
    }

    public interface UpdateListener {
        void onQueryInventory(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    private final boolean sandbox;
    private boolean debugLogging;
    private volatile boolean setupDone;
    private UpdateListener updateListener;
    private int flowRequestCode;
    private String flowSku;
    private String flowOrderId;
    private PurchaseFinishedListener flowListener;

    public BillingHelper(Context context, boolean sandbox) {
        this.sandbox = sandbox;
    }

    /**
     * Lets the next purchase flow result be paid. Each call approves one purchase.
     */
    public static synchronized void approveNextPurchase() {
        approvals++;
    }

    private static synchronized boolean takeApproval() {
        if (approvals == 0) {
            return false;
        }
        approvals--;
        return true;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    /**
     * Setup succeeds at once, on the calling thread.
     */
    public void startSetup(SetupFinishedListener listener) {
        setupDone = true;
        log("setup done, sandbox " + sandbox);
        listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
    }

    /**
     * After setup, setting the listener queries the inventory and reports the owned purchases.
     */
    public void setUpdateListener(UpdateListener listener) {
        updateListener = listener;
        if (setupDone && listener != null) {
            Inventory inventory;
            synchronized (ownedPurchases) {
                inventory = new Inventory(ownedPurchases);
            }
            log("inventory " + inventory.getPurchases());
            listener.onQueryInventory(new BillingResult(BillingResult.OK, "Inventory refresh successful."), inventory);
        }
    }

    /**
     * Starts the Play Store purchase screen for result; the result must come back through
     * handleActivityResult with the same request code.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String orderId) {
        if (!setupDone) {
            listener.onPurchaseFinished(new BillingResult(BillingResult.ERROR, "Billing helper is not set up"), null);
            return;
        }
        flowRequestCode = requestCode;
        flowSku = sku;
        flowOrderId = orderId;
        flowListener = listener;
        Intent intent = new Intent(ACTION_PURCHASE);
        intent.putExtra("sku", sku);
        log("launch purchase flow " + sku + " order " + orderId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Handles the result of the flow launched with this request code. The purchase is paid only when
     * the result is RESULT_OK and a test approved it; the result uses up one approval either way.
     * Returns false when no flow with this request code is waiting.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        PurchaseFinishedListener listener = flowListener;
        if (listener == null || requestCode != flowRequestCode) {
            return false;
        }
        flowListener = null;
        boolean approved = takeApproval();
        if (!approved || resultCode != Activity.RESULT_OK) {
            log("purchase of " + flowSku + " not paid");
            listener.onPurchaseFinished(new BillingResult(BillingResult.USER_CANCELED, "User canceled"), null);
            return true;
        }
        Purchase purchase = new Purchase(flowOrderId, flowSku, UUID.randomUUID().toString(),
                "GPA." + UUID.randomUUID().toString());
        ownedPurchases.add(purchase);
        log("purchase paid " + purchase);
        listener.onPurchaseFinished(new BillingResult(BillingResult.OK, "Success"), purchase);
        return true;
    }

    /**
     * Removes the purchase, matched by token, from the owned purchases.
     */
    public void consume(Purchase purchase, ConsumeFinishedListener listener) {
        boolean removed = false;
        synchronized (ownedPurchases) {
            for (int i = 0; i < ownedPurchases.size(); i++) {
                if (Objects.equals(ownedPurchases.get(i).getToken(), purchase.getToken())) {
                    ownedPurchases.remove(i);
                    removed = true;
                    break;
                }
            }
        }
        log("consume " + purchase + (removed ? " done" : " not owned"));
        if (removed) {
            listener.onConsumeFinished(purchase, new BillingResult(BillingResult.OK, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new BillingResult(BillingResult.ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
        }
    }

    public void dispose() {
        setupDone = false;
        updateListener = null;
        flowListener = null;
        log("disposed");
    }

    private void log(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
