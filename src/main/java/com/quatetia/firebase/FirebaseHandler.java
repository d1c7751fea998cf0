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

        // Each map value is sent as String.valueOf, so a null value arrives as the text "null".
        // Keys are copied unchanged.
        SdkManager.getInstance().setEventListener(new AnalyticsListener() {
            @Override
            public void onEvent(String s, Map<String, Object> map) {
                final Bundle bundle = new Bundle();
                for (String key : map.keySet()) {
                    bundle.putString(key, String.valueOf(map.get(key)));
                }
                FirebaseHelper.logEvent(s, bundle);
            }

            @Override
            public void onTimedEvent(double v, String s) {
                // Timed events are logged as purchases, with the double as the first argument.
                FirebaseHelper.logPurchase(v, s);
            }
        });
    }

}
