// Stand-in for the Facebook SDK's FacebookSdk: holds the application id and the initialized flag.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static volatile String applicationId;
    private static volatile boolean initialized;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
