/*
 * Runs Google Play in-app purchases through BillingHelper for one shared PaymentManager. purchase
 * stores the order in a pending list kept as JSON in Prefs under gOrders, notifies the
 * PaymentListener and opens UtilActivity with the GoogleIab action. launchPurchaseFlow starts
 * billing with request code 9001, whose result must come back through onActivityResult. A finished
 * purchase, or one found by an inventory query, is matched to its pending order, checked by a
 * server request and then consumed. A completed consume removes the pending order, reports success
 * and records revenue. setup must have created billingHelper before any purchase.
 */
package app.payment;

import app.sdk.payment.billing.BillingHelper;
import app.sdk.payment.billing.BillingResult;
import app.sdk.payment.billing.Inventory;
import app.sdk.payment.billing.Purchase;
import app.sdk.core.util.AppContext;
import app.sdk.core.util.JsonUtil;
import app.sdk.core.util.Logger;
import app.sdk.core.util.Prefs;
import app.sdk.core.util.ThreadUtil;
import app.sdk.DataManager;
import sdk.network.HttpCallback;
import sdk.network.RequestFactory;

import android.app.Activity;
import android.content.Intent;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.util.UtilActivity;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PaymentManager {
    public PaymentListener paymentListener;
    public BillingHelper billingHelper;
    /**
     * Order of the latest purchase call; launchPurchaseFlow and the purchase and consume listeners
     * read it, so it must be set before the flow starts.
     */
    public PaymentParam currentParam;
    /**
     * Maps a product id to true while its purchase flow runs; it is set in launchPurchaseFlow,
     * cleared on a failed purchase or a finished consume, and read by isPurchaseInProgress.
     */
    public HashMap<String,Boolean> productStatus = new HashMap<>();

    public PaymentManager() {

    }
    public static PaymentManager getInstance() {
        return InstanceHolder.get();
    }

    public static class InstanceHolder {
        public static final PaymentManager instance = new PaymentManager();
        public static PaymentManager get() {
            return instance;
        }
    }

    /**
     * True only when a helper exists and its setup finished; it stays false after a failed setup
     * until a later setup succeeds.
     */
    public boolean isReady() {
        return billingHelper != null && billingHelper.isSetupDone();
    }

    public void setup(PaymentListener listener, boolean isSandBox) {
        setup(listener, null,isSandBox);
    }
    /**
     * Each call builds a new BillingHelper and replaces the field, and it stores the listener that
     * every later callback notifies.
     */
    public void setup(PaymentListener listener, BillingHelper.SetupFinishedListener s,boolean isSandBox) {
        this.paymentListener = listener;
        billingHelper = new BillingHelper(AppContext.getContext(),isSandBox);
        // Enable debug logging.
        billingHelper.enableDebugLogging(true);
        // Start setup; on a setup error the callback disposes the helper and retries.
        billingHelper.startSetup(new SetupCallback(this, s, listener,isSandBox));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (requestCode == 9001) {
            if (billingHelper != null) billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void purchase(PaymentParam param) {
        // A product whose flag is still true is not bought again; because the flag is set only in
        // launchPurchaseFlow, repeated calls before that point are not blocked.
        if(isPurchaseInProgress(param.getProductId())) {
            return;
        }
        currentParam = param;
        Activity activity = AppContext.getActivity();
        // The order is stored before the flow starts, so a purchase found later by an inventory
        // query can still be matched to it by order id.
        savePendingOrder(param);
        if(paymentListener!=null) {
            paymentListener.paymentStart(currentParam.getProductId());
        }
        Intent intent = new Intent(activity, UtilActivity.class);
        intent.putExtra("action_key", "GoogleIab");
        activity.startActivity(intent);
        RequestFactory.tradeLoggerRequest(param.getOrderId(),"czStart", "google-play").start();
    }


    public void launchPurchaseFlow(Activity activity){
        // Marks the product busy before starting the flow; currentParam must already be set by
        // purchase, and its order id is passed to the helper with the product id.
        productStatus.put(currentParam.getProductId(), true);
        billingHelper.launchPurchaseFlow(activity, currentParam.getProductId(),
                9001, purchaseFinishedListener, currentParam.getOrderId());
    }

    public final void registerPurchaseListener() {
        // Lets inventory query results feed owned purchases into processPurchases; SetupCallback
        // calls this once setup succeeds.
        billingHelper.setUpdateListener(purchaseUpdateListener);
    }


    /**
     * Removes only the first entry with this order id, and writes the list back only if something
     * was removed; a missing list leaves Prefs untouched.
     */
    public final void removePendingOrderById(String orderId) {
        List<PaymentParam> cachedParams = loadPendingOrders();
        if (cachedParams == null) {
            return;
        }
        boolean isNeedToUpdate = false;
        for (int i =0; i < cachedParams.size(); i++) {
            String oid = cachedParams.get(i).getOrderId();
            if (orderId.equals(oid)) {
                cachedParams.remove(i);
                isNeedToUpdate = true;
                break;
            }
        }
        if (isNeedToUpdate) {
            Prefs.put("gOrders", JsonUtil.toJson(cachedParams));
        }
    }

    /**
     * Replaces any entry with the same order id and rewrites the whole list; for stored [B, A],
     * saving B' with B's order id gives [A, B'], so an updated order moves to the end.
     */
    public final void savePendingOrder(PaymentParam newParam) {
        List<PaymentParam> cachedParams = loadPendingOrders();
        if (cachedParams == null) {
            cachedParams = new ArrayList<PaymentParam>();
        }
        for (PaymentParam cached : cachedParams) {
            // Breaking right after the removal keeps the for-each loop from iterating over a list
            // it just changed.
            if (newParam.getOrderId().equals(cached.getOrderId())) {
                cachedParams.remove(cached);
                break;
            }
        }
        cachedParams.add(newParam);
        Prefs.put("gOrders", JsonUtil.toJson(cachedParams));
    }

    /**
     * Returns the first stored order with this id, or null when nothing is stored or no id
     * matches.
     */
    public final PaymentParam findPendingOrder(String orderId) {
        List<PaymentParam> cachedParams = loadPendingOrders();
        if (cachedParams == null) {
            return null;
        }
        for (PaymentParam cached : cachedParams) {
            if (orderId.equals(cached.getOrderId())) {
                return cached;
            }
        }
        return null;
    }

    public final List<PaymentParam> loadPendingOrders() {
        String cachedParam = Prefs.getString("gOrders", null);
        Type type = new TypeToken<List<PaymentParam>>(){}.getType();
        // The result may be null, and every caller in this class checks for that before use.
        return JsonUtil.fromJson(cachedParam, type);
    }

    /**
     * Purchases with no pending order are consumed straight away without server validation;
     * matched orders first get the purchase token, order id and transaction id saved with them.
     */
    public final void processPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            String orderId = purchase.getOrderId();
            PaymentParam cached = findPendingOrder(orderId);
            if (cached == null) {
                Logger.log("Cached order " + orderId + " is not found");
                consumePurchase(purchase);
                continue;
            }
            cached.setToken(purchase.getToken());
            cached.setPayload(purchase.getOrderId());
            cached.setTransactionId(purchase.getTransactionId());
            savePendingOrder(cached);

            validatePurchase(purchase, cached, "true");
        }
    }

    public final void validatePurchase(final Purchase purchase,final PaymentParam param, final String isFirstVerify) {
        HttpRequest request = RequestFactory.googlePlayVerifyRequest(param, isFirstVerify);
        request.onFailure(param.getOrderId());

        request.setListener(new HttpCallback() {
            @Override
            public void onRequestStart(HttpRequest request) {
                Logger.log("start validating purchase " + purchase.getOrderId());
            }

            @Override
            public void onRequestSucceeded(HttpRequest request, JSONObject response) {
                int errorCode = response.optInt("resultCode");
                // Result codes 200 and 40006 both count as accepted and lead to consumption; any
                // other code reports failure to the listener and to the server.
                if (errorCode == 200 || errorCode == 40006) {
                    Logger.log("Order " + param.getOrderId() + ", payment validate successs");
                    consumePurchase(purchase);
                } else {
                    Logger.log("Order " + param.getOrderId() + ", payment validate failure");
                    if(paymentListener!=null) {
                        paymentListener.paymentFailed("Validation error code " + errorCode);
                    }
                    reportFailure("Validation error code " + errorCode);
                }
            }

            @Override
            public void onRequestFailed(HttpRequest request, Exception ex) {
                Logger.log("Order " + param.getOrderId() + ", payment validate failure");
                if(paymentListener!=null) {
                    paymentListener.paymentFailed(ex.getLocalizedMessage());
                }
                // A failed request is reported the same way, using the exception's message.
                reportFailure(ex.getLocalizedMessage());
            }

            public final void reportFailure(String message) {
                RequestFactory.tradeFailureRequest(purchase.getOrderId(),
                        "Validation failed, " + message, "google-play").start();
            }
        });
        request.start();
    }

    /**
     * The consume call is handed to ThreadUtil.execute, and its outcome arrives in
     * consumeFinishedListener.
     */
    public final void consumePurchase(final Purchase purchase) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {

                billingHelper.consume(purchase, consumeFinishedListener);

            }
        });
    }

    /**
     * Returns false for unknown products and the stored flag otherwise; for example, true after
     * launchPurchaseFlow and false after a failed purchase.
     */
    public final Boolean isPurchaseInProgress(String productId) {
        if(productStatus!=null&&productStatus.containsKey(productId)) {
            return productStatus.get(productId);
        }
        return false;
    }

    public BillingHelper.UpdateListener purchaseUpdateListener = new BillingHelper.UpdateListener() {
        @Override
        public void onQueryInventory(BillingResult result, Inventory inventory) {
            // Queries that arrive before setup completes, or that failed, are ignored, and only
            // non-empty purchase lists reach processPurchases.
            if (!billingHelper.isSetupDone()) {
                return;
            }
            if (result == null || result.isFailure()) {
                return;
            }
            List<Purchase> purchases = inventory.getPurchases();
            if (purchases.size() > 0) {
                processPurchases(purchases);
            }
        }
    };

    public BillingHelper.PurchaseFinishedListener purchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            // On failure, the current product's flag is cleared so it can be bought again, and the
            // failure goes to the listener and the server; the pending order stays stored.
            if (!billingHelper.isSetupDone() || result.isFailure()) {
                productStatus.put(currentParam.getProductId(),false);
                if(paymentListener!=null) {
                    paymentListener.paymentFailed(result.getMessage());
                }
                RequestFactory.tradeFailureRequest(currentParam.getOrderId(), result.toString(),
                        "google-play").start();
                return;
            }
            String orderId = purchase.getOrderId();

            PaymentParam cached = findPendingOrder(orderId);
            // A purchase whose order is not in the pending list is neither validated nor consumed
            // here.
            if (cached == null) {
                Logger.log("Cached order " + orderId + " is not found");
                return;
            }

            cached.setToken(purchase.getToken());
            cached.setPayload(purchase.getOrderId());
            cached.setTransactionId(purchase.getTransactionId());
            savePendingOrder(cached);

            validatePurchase(purchase, cached, "true");
            RequestFactory.tradeSuccessRequest(orderId, cached.toString(),
                    "google-play").start();
        }
    };

    public BillingHelper.ConsumeFinishedListener consumeFinishedListener = new BillingHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            // A failed consume keeps the pending order stored, so processPurchases can still match
            // the purchase if an inventory query returns it again.
            if (!billingHelper.isSetupDone() || result.isFailure()) {
                if(paymentListener!=null) {
                    paymentListener.paymentFailed(result.getMessage());
                }
                if (purchase != null) {
                    RequestFactory.tradeFailureRequest(purchase.getOrderId(),
                            "Consuming failed, " + result.toString(), "google-play").start();
                }
                return;
            }

            // The flag is cleared for the product of currentParam, which is the order of the
            // latest purchase call.
            if(currentParam!=null) {
                productStatus.put(currentParam.getProductId(), false);
            }
            // Only a consume tied to a pending order reports success and revenue; purchases
            // consumed without one, as in processPurchases, stop here.
            PaymentParam cached = findPendingOrder(purchase.getOrderId());
            if (cached == null) {
                return;
            }
            removePendingOrderById(cached.getOrderId());
            if(paymentListener!=null) {
                paymentListener.paymentSuccess(cached.getProductId());
            }
            // The cached amount is parsed as a double, so it must hold a number such as "4.99", or
            // parseDouble throws.
            DataManager.getInstance().trackRevenue(Double.parseDouble(cached.getAmount()), cached.getCurrencyCode());
        }
    };

    /**
     * Routes BillingHelper setup results. The outer callback hears each result first. A finished
     * setup then either registers the purchase listener or reports failure, and a setup error
     * disposes the helper and schedules a retry.
     */
    public static class SetupCallback implements BillingHelper.SetupFinishedListener {
        public final PaymentManager manager;
        public final BillingHelper.SetupFinishedListener callback;
        public final PaymentListener listener;
        public final boolean isSandBox;
        public SetupCallback(PaymentManager manager,
                             BillingHelper.SetupFinishedListener callback,
                             PaymentListener listener,
                             final boolean isSandBox) {
            this.manager = manager;
            this.callback = callback;
            this.listener = listener;
            this.isSandBox =isSandBox;
        }

        @Override
        public void onSetupFinished(BillingResult result) {
            if (callback != null) {
                callback.onSetupFinished(result);
            }
            // A setup that finished unsuccessfully is reported through setupHelperFailed and is
            // not retried.
            if (!result.isSuccess()) {
                if(manager.paymentListener!=null){
                    manager.paymentListener.setupHelperFailed(result.getMessage());
                }
                return;
            }
            manager.registerPurchaseListener();
        }

        @Override
        public void onSetupError() {
            if (callback != null) {
                callback.onSetupError();
            }
            // The failed helper is disposed before the retry, which builds a new one in setup.
            manager.billingHelper.dispose();

            RetryTask retryTask = new RetryTask(this);
            // Every setup error schedules another retry, and the retry goes through the
            // two-argument setup, so the outer callback is not passed on.
            ThreadUtil.runDelayed(retryTask,2);
        }

        public static class RetryTask implements Runnable {
            public final SetupCallback setupCallback;
            public RetryTask(SetupCallback setupCallback) {
                this.setupCallback = setupCallback;
            }
            @Override
            public void run() {
                // Calls setup again with the stored listener and sandbox flag, which creates a new
                // SetupCallback without an outer callback.
                setupCallback.manager.setup(setupCallback.listener, setupCallback.isSandBox);
            }
        }
    }
}
