// Stand-in for the Google login plug-in module: registers the "GoogleLogin" activity callback when
// loaded; the sign-in screen's result comes back through UtilActivity.
package com.quatetia.google_login;

import app.callback.ResultCallback;
import app.sdk.core.util.Logger;
import sdk.core.SdkManager;
import sdk.core.callback.ActivityCallback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quatetia.sdk.util.UtilActivity;

import java.util.HashMap;
import java.util.Map;

public class GLoginHandler {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final int REQUEST_CODE = 9101;

    private static ResultCallback callback;

    static {
        SdkManager.getInstance().putActivityCallback(UtilActivity.Action.GoogleLogin.name(), new ActivityCallback() {
            @Override
            public void onActivityWithParams(Activity activity, ResultCallback resultCallback) {
                callback = resultCallback;
                Intent intent = new Intent(activity, UtilActivity.class);
                intent.putExtra("action_key", UtilActivity.Action.GoogleLogin.name());
                activity.startActivity(intent);
            }

            @Override
            public void onActivity(Activity activity) {
                activity.startActivityForResult(new Intent(ACTION_SIGN_IN), REQUEST_CODE);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == REQUEST_CODE) {
                    onSignInResult(resultCode, data);
                }
            }

            @Override
            public void onBundleEvent(String name, Bundle params) {
                Logger.log("GoogleLogin has no events, " + name + " ignored");
            }
        });
    }

    /**
     * RESULT_OK with "token" and "id" is a success, an "error" extra an error, anything else a
     * cancel. The callback is used once.
     */
    private static void onSignInResult(int resultCode, Intent data) {
        ResultCallback resultCallback = callback;
        callback = null;
        if (resultCallback == null) {
            return;
        }
        String token = data == null ? null : data.getStringExtra("token");
        String id = data == null ? null : data.getStringExtra("id");
        String error = data == null ? null : data.getStringExtra("error");
        if (resultCode == Activity.RESULT_OK && token != null && id != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("id", id);
            resultCallback.onMapResult(map);
        } else if (error != null) {
            resultCallback.onResult(error);
        } else {
            resultCallback.onCancel();
        }
    }
}
