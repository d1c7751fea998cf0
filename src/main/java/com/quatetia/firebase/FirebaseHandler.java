/*
 * Sends analytics to Firebase. The static block registers a lifecycle listener that initializes
 * Firebase and fetches remote config on start. It also installs the SDK event listener, which
 * turns generic events into Firebase events with string parameters and revenue into purchases.
 */
package com.quatetia.firebase;

import app.firebase.FirebaseHelper;
import app.firebase.RemoteConfigHelper;
import app.sdk.core.util.AppContext;
import sdk.core.SdkManager;
import sdk.core.callback.AnalyticsListener;
import sdk.core.callback.Lifecycle;

import android.os.Bundle;

import java.util.Map;

/**
 * Firebase 分析类
 */
public class FirebaseHandler {
    static {
        SdkManager.getInstance().addLifecycleListener(new Lifecycle() {
            @Override
            public void start() {
                FirebaseHelper.init(AppContext.getContext());
                RemoteConfigHelper.fetchRemoteConfig();
            }

            @Override
            public void stop() {

            }
        });

        SdkManager.getInstance().setEventListener(new AnalyticsListener() {
            @Override
            public void onEvent(String eventId, Map<String, Object> map) {
                // Each map value becomes a string through String.valueOf, so an Integer 5 is
                // logged as "5" and a null value as "null"; the Bundle keeps the map's keys
                // unchanged.
                final Bundle bundle = new Bundle();
                for (String key : map.keySet()) {
                    bundle.putString(key, String.valueOf(map.get(key)));
                }
                FirebaseHelper.logEvent(eventId, bundle);
            }

            @Override
            public void onTimedEvent(double amount, String currency) {
                // DataManager.trackRevenue hands revenue on as a timed event; it is logged as a
                // purchase.
                FirebaseHelper.logPurchase(amount, currency);
            }
        });
    }

}
