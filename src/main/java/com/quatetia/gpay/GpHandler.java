/*
 * Registers a Google Play billing channel with the SDK manager under the key "GoogleIab" when the
 * class is initialized. Each channel method delegates to the app.payment.PaymentManager singleton.
 * The separately imported app.sdk.PaymentManager only supplies the listener used for setup.
 */
package com.quatetia.gpay;

import app.sdk.PaymentManager;
import sdk.core.SdkManager;
import sdk.core.callback.PaymentChannel;

import android.app.Activity;
import android.content.Intent;

import com.quatetia.sdk.PaymentParam;

    public class GpHandler {
        static {
            SdkManager.getInstance().putPaymentChannel("GoogleIab", new PaymentChannel() {
                @Override
                public void init(Activity activity) {
                    app.payment.PaymentManager.getInstance().launchPurchaseFlow(activity);
                }

                @Override
                public void queryPurchases() {
                    // queryPurchases returns nothing itself; it runs setup again with the listener
                    // held by app.sdk.PaymentManager and a false flag.
                    app.payment.PaymentManager.getInstance().setup(PaymentManager.getInstance().getPaymentListener(),false);
                }

                @Override
                public boolean isAvailable() {
                    return app.payment.PaymentManager.getInstance().isReady();
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    app.payment.PaymentManager.getInstance().onActivityResult(requestCode, resultCode, data);
                }

                @Override
                public void pay(PaymentParam param) {
                    app.payment.PaymentManager.getInstance().purchase(param);
                }

                @Override
                public String getChannelName() {

                    // The channel reports "google-play" as its name, which is a different string
                    // from the "GoogleIab" key it is registered under.
                    return "google-play";
                }
            });
        }
    }
