// Stand-in for Firebase Analytics' FirebaseAnalytics: records every logged event in loggedEvents.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<LoggedEvent>());

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }

    public static class Event {
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
    }

    public static class LoggedEvent {
        public final String name;
        public final Bundle params;

        public LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * The parameters are copied, so later changes to the caller's bundle are not recorded.
     */
    public void logEvent(String name, Bundle params) {
        // Unlike Firebase, which queues the event for upload, this only keeps a copy in
        // loggedEvents and writes it to the log.
        loggedEvents.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
        Log.d(TAG, "logEvent " + name + " " + params);
    }
}
