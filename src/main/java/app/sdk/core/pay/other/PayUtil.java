/*
 * Sends a payment request built from the PaymentParam and waits for the server's JSON answer. On
 * resultCode 200 it opens the answer's data.url with an ACTION_VIEW intent on the main thread and
 * then reports success. Any other code reports the server's message, and a failed request reports
 * the exception's message.
 */
package app.sdk.core.pay.other;

import app.sdk.core.util.ThreadUtil;
import sdk.network.HttpCallback;
import sdk.network.RequestFactory;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

/**
 * Pays outside the store: the server answers a payment page, which opens in the browser.
 */
public class PayUtil {

    public interface PayCallback {
        void onSuccess();

        void onFailure(String msg);
    }

    public static void pay(final Activity activity, PaymentParam param, final PayCallback callback) {
        HttpRequest request = RequestFactory.paymentRequest(param);
        request.setListener(new HttpCallback() {
            @Override
            public void onRequestStart(HttpRequest req) {
            }

            @Override
            public void onRequestFailed(HttpRequest req, Exception e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onRequestSucceeded(HttpRequest req, JSONObject resp) {
                // A missing resultCode reads as 0, so it fails with the message, or with "" if
                // there is none.
                if (resp.optInt("resultCode") != 200) {
                    callback.onFailure(resp.optString("message"));
                    return;
                }
                JSONObject data = resp.optJSONObject("data");
                // A missing data object, or a missing url in it, gives an empty string.
                final String url = data == null ? "" : data.optString("url");
                // The request callback may run off the main thread, so starting the activity is
                // moved there. onSuccess runs only after startActivity has returned without
                // throwing.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        callback.onSuccess();
                    }
                });
            }
        });
        request.start();
    }
}
