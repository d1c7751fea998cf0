/*
 * Runs an in-game purchase. pay fills the param with account, server and role from DataManager,
 * then, inside a Runnable posted through ThreadUtil, chooses between the store channel, a choice
 * dialog and the PayUtil route. The store path asks the server for an order id and checks that the
 * returned product id matches. It then hands the param to the PaymentChannel chosen by
 * initPayHandler. Results reach the game only through paymentListener, and each failure path
 * checks it for null first. initPayHandler must run before any store payment, because checkAndPay
 * fails while payHandler is null.
 */
package app.sdk;

import sdk.network.HttpCallback;
import sdk.network.RequestFactory;
import app.sdk.core.pay.other.PayUtil;
import sdk.core.SdkManager;
import sdk.core.callback.PaymentChannel;
import app.sdk.core.util.AppContext;
import app.sdk.core.util.Logger;
import app.sdk.core.util.Prefs;
import app.ui.util.ResourceUtils;
import app.sdk.core.util.ThreadUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

public class PaymentManager {

    /**
     * Constant names are passed as strings to SdkManager.getPaymentChannel, so renaming one
     * changes which channel is looked up.
     */
    public enum PayChannel {
        GoogleIab,
        Wallet,
        OneStoreIab,
    }

    public static class PaymentManagerHolder {
        public static final PaymentManager instance = new PaymentManager();

        public static PaymentManager getInstance() {
            return instance;
        }
    }

    public static PaymentManager getInstance() {
        return PaymentManagerHolder.getInstance();
    }

    public PaymentListener paymentListener;
    public PaymentChannel payHandler;
    public PayChannel payChannel;
    /**
     * Set from the isOpenTPayment config in initPayHandler; while it is false, pay takes the store
     * path whatever paymentType holds.
     */
    public boolean tPaymentOpen;

    public PaymentManager() {

    }

    public PaymentListener getPaymentListener() {
        return paymentListener;
    }

    public void attachActivity(Activity activity) {
        if (payHandler != null) {
            payHandler.init(activity);
        }
    }

    public void setPaymentListener(PaymentListener listener) {
        paymentListener = listener;
    }

    /**
     * Changes and returns the same param object. The values are read at call time, so if server
     * and role are not set before paying, empty strings are sent.
     */
    public final PaymentParam attachAccountInfo(PaymentParam param) {
        DataManager dataManager = DataManager.getInstance();

        param.setAccountId(dataManager.getAccountId());
        param.setServerId(dataManager.getServerId());
        param.setServerName(dataManager.getServerName());
        param.setRoleId(dataManager.getRoleId());
        param.setRoleName(dataManager.getRoleName());

        return param;
    }

    /**
     * 支付方式:
     * 1: 直接支付.
     * 2: 支付三个选择框
     */
    public int paymentType;

    /**
     * Called from DataManager with the type from the open-server response; with tPaymentOpen true,
     * any value other than 1 or 2 sends pay to payWithOther.
     */
    public void setPaymentType(int type){
        paymentType = type;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (payHandler != null) {
            payHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Precedence: isGooglePlayDisable equal to "1" picks Wallet even when isOpenOST is also "1".
     * Otherwise, isOpenOST equal to "1" picks OneStoreIab, and anything else, including missing
     * values, picks GoogleIab. queryPurchases is called on the chosen channel right after the
     * lookup.
     */
    public void initPayHandler() {
        String unavailable = Prefs.getConfigValue("isGooglePlayDisable");
        tPaymentOpen = "1".equals(Prefs.getConfigValue("isOpenTPayment"));

        String useOneStore = Prefs.getConfigValue("isOpenOST");


        if ("1".equals(unavailable)) {
            payChannel = PayChannel.Wallet;
        } else if ("1".equals(useOneStore)) {
            payChannel = PayChannel.OneStoreIab;
        } else {
            payChannel = PayChannel.GoogleIab;
        }


        payHandler = SdkManager.getInstance().getPaymentChannel(payChannel.name());
        payHandler.queryPurchases();
    }

    public void pay(final PaymentParam param) {
        final PaymentParam fullParam = attachAccountInfo(param);
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                // Example: with tPaymentOpen false, the store path is taken for every type. With
                // it true, type 1 goes to the store, type 2 shows the dialog, and type 0, the
                // value when the type was never set, goes to payWithOther.
                if (!tPaymentOpen || paymentType == 1) {
                    checkAndPay(fullParam);
                } else {
                    if (paymentType == 2) {
                        showPaymentDialog(fullParam);
                    } else {
                        payWithOther(fullParam);
                    }
                }
            }
        });
    }

    public final void checkAndPay(PaymentParam param) {

        if (param == null){
            Logger.log("Payment failed without payment param");
            if (paymentListener != null) {
                paymentListener.paymentFailed("Payment param is null");
            }
            return;
        }

        // isAvailable is checked on each payment, so a channel that stopped being usable after
        // init fails here, before any order is created.
        if (payHandler == null || !payHandler.isAvailable()) {
            Logger.log("Failure paying with IAB");
            if (paymentListener != null) {
                paymentListener.paymentFailed("Pay mod is not setup properly");
            }
            return;
        }

        createOrder(param);
    }

    public final void createOrder(final PaymentParam param){
        final HttpRequest request = RequestFactory.tradeIdRequest(param.getProductId(), param.getExtra(), payHandler.getChannelName());


        request.setListener(new HttpCallback() {
            @Override
            public void onRequestStart(HttpRequest req) {
                Logger.log("Start getting order id");
            }

            @Override
            public void onRequestSucceeded(HttpRequest req, JSONObject json) {
                // A non-200 result passes the server's message to paymentFailed, and the channel
                // is not contacted.
                int resultCode = json.optInt("resultCode");
                if (resultCode != 200) {
                    if (paymentListener != null) {
                        paymentListener.paymentFailed(json.optString("message"));
                    }
                    return;
                }

                JSONObject data = json.optJSONObject("data");
                String tradeId = data.optString("tradeId");
                String productId = data.optString("productId");

                // The order id is attached and the channel called only when the returned product
                // id exactly matches the requested one; otherwise the payment fails with both ids
                // in the message.
                if(!param.getProductId().equals(productId)){
                    String msg = String.format("正在进行交易的商品id不一致 Pending Id %s and Received id %s", param.getProductId(), productId);
                    Logger.log(msg);
                    if (paymentListener != null) {
                        paymentListener.paymentFailed(msg);
                    }
                }else{
                    param.setOrderId(tradeId);
                    payHandler.pay(param);
                }

            }

            @Override
            public void onRequestFailed(HttpRequest req, Exception e) {
                e.printStackTrace();
                if (paymentListener != null) {
                    paymentListener.paymentFailed(e.getMessage());
                }
            }
        });

        request.start();
    }

    public final void showPaymentDialog(final PaymentParam param) {
        Activity activity = AppContext.getActivity();
        if (activity == null) {
            Logger.log("Failure showing PayDialog with null activity");
            return;
        }

        // The three buttons map to cancel (reported as a failure), a store payment through
        // checkAndPay, and payWithOther.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
        builder.setTitle("Playhub");
        builder.setMessage(ResourceUtils.getString(activity.getApplicationContext(), "quatetia_payment_select_msg"));

        builder.setNeutralButton(ResourceUtils.getString(activity.getApplicationContext(), "quatetia_payment_option_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (paymentListener != null) {
                    paymentListener.paymentFailed("Payment Canceled");
                }
            }
        });

        builder.setNegativeButton(ResourceUtils.getString(activity.getApplicationContext(), "quatetia_payment_option_store"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkAndPay(param);
            }
        });
        builder.setPositiveButton(ResourceUtils.getString(activity.getApplicationContext(), "quatetia_payment_option_other"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                payWithOther(param);
            }
        });

        builder.show();
    }

    public final void payWithOther(final PaymentParam param) {
        // Success reports otherPaymentFinish rather than a store-style result; failure messages
        // from PayUtil are passed unchanged to paymentFailed.
        PayUtil.pay(AppContext.getActivity(), param, new PayUtil.PayCallback() {
            @Override
            public void onSuccess() {
                if (paymentListener != null) {
                    paymentListener.otherPaymentFinish();
                }
            }

            @Override
            public void onFailure(String msg) {
                if (paymentListener != null) {
                    paymentListener.paymentFailed(msg);
                }
            }
        });
    }

}
