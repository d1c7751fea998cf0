/*
 * Connects Facebook login and event logging to the SDK manager. When the class is initialized, its
 * static block registers a lifecycle listener. On start, that listener sets up the Facebook
 * manager with the app id stored under "FBid" and then registers an activity callback under the
 * key "FBLogin". That callback sends login requests, activity results and bundle events to the
 * static methods here, and each of them delegates to the single FacebookManager instance.
 */
package com.quatetia.fb_login;

import app.callback.ResultCallback;
import app.facebook.FacebookManager;
import app.sdk.core.util.AppContext;
import app.sdk.core.util.Prefs;
import sdk.core.SdkManager;
import sdk.core.callback.ActivityCallback;
import sdk.core.callback.Lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class FbLoginHandler {
    static {
        // Static initialization runs only when the class is first used or loaded, so nothing here
        // is registered until then.
        SdkManager.getInstance().addLifecycleListener(new Lifecycle() {
            @Override
            public void start() {
                init(AppContext.getApplication());
                initCallback();
            }

            @Override
            public void stop() {

            }
        });
    }

    public static void event(String eventName, Bundle bundle) {
        FacebookManager.instance().logEvent(eventName,bundle);
    }

    public static void init(Application application) {
        // The app id is read from preferences at start time, so it must be stored under "FBid"
        // before the lifecycle starts.
        FacebookManager.instance().init(application,Prefs.getString("FBid"));
    }

    public static void initCallback() {
        SdkManager.getInstance().putActivityCallback("FBLogin", new ActivityCallback() {
            @Override
            public void onActivityWithParams(Activity activity, ResultCallback resultCallback) {
                // onActivityWithParams is the only route that reports a login result back to the
                // caller; onActivity starts a read-permissions login with no callback at all.
                login(activity, resultCallback);
            }

            @Override
            public void onActivity(Activity activity) {
                logInWithReadPermissions(activity);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Forwarding the activity result lets the Facebook manager finish a login that was
                // started from an activity.
                FbLoginHandler.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onBundleEvent(String eventName, Bundle bundle) {
                event(eventName, bundle);
            }
        });
    }

    /**
     * Maps the three login outcomes onto the caller's callback. Success gives a map with "token"
     * and "id" keys, cancel calls onCancel, and an error message goes through onResult as a plain
     * string.
     */
    public static void login(Activity activity, final ResultCallback resultCallback) {
        FacebookManager.instance().login(activity, new FacebookManager.LoginListener() {
            @Override
            public void onSuccess(String token,String id) {
                Map<String, String> map = new HashMap<>();
                map.put("token",token);
                map.put("id",id);
                resultCallback.onMapResult(map);
            }

            @Override
            public void onCancel() {
                resultCallback.onCancel();
            }

            @Override
            public void onError(String error) {
                resultCallback.onResult(error);
            }
        });
    }

    public static void logInWithReadPermissions(Activity activity){
        FacebookManager.instance().logInWithReadPermissions(activity);
    }


    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookManager.instance().onActivityResult(requestCode,resultCode,data);
    }
}
