/*
 * Static helpers for Firebase Analytics: init obtains the shared instance, and logEvent and
 * logPurchase send events through it.
 */
package app.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseHelper {
    public static FirebaseAnalytics firebaseAnalytics;
    public static void init(Context context) {
        try {
            // If getInstance throws, the exception is printed and firebaseAnalytics stays null, so
            // every later event is dropped by logEvent.
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void logEvent(String eventName, Bundle params) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(eventName, params);
        }
    }

    /**
     * Sends a purchase event with the value converted to text; for example, logPurchase(4.99,
     * "USD") puts "4.99" and "USD".
     */
    public static void logPurchase(double value,String currency) {
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            params.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(value));
            logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE,params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
