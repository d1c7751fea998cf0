// Stand-in for the Naver plug-in module: sets itself as the SDK's ActivityHandler when loaded, for
// the Naver cafe page and Naver sign-in.
package com.quatetia.naver;

import app.callback.ResultCallback;
import app.sdk.core.util.Logger;
import app.sdk.core.util.Prefs;
import sdk.core.SdkManager;
import sdk.core.callback.ActivityHandler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NaverHandler {
    public static final String ACTION_LOGIN = "com.naver.LOGIN";
    public static final int REQUEST_CODE = 9201;

    private static ResultCallback callback;

    static {
        SdkManager.getInstance().mActivityHandler = new ActivityHandler() {
            /**
             * Opens the community page from the server config's "cafeUrl".
             */
            @Override
            public void onActivity(Activity activity) {
                String url = Prefs.getString("cafeUrl");
                if (TextUtils.isEmpty(url)) {
                    Logger.log("cafeUrl is not set");
                    return;
                }
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }

            /**
             * Starts Naver sign-in; the login screen reports back through onLoginResult.
             */
            @Override
            public void onActivityWithParams(Activity activity, ResultCallback resultCallback) {
                callback = resultCallback;
                activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
            }
        };
    }

    /**
     * What the Naver login screen reports back to. RESULT_OK with "token" and "refreshToken" is a
     * success, an "error" extra an error, anything else a cancel. The callback is used once.
     */
    public static void onLoginResult(int resultCode, Intent data) {
        ResultCallback resultCallback = callback;
        callback = null;
        if (resultCallback == null) {
            return;
        }
        String token = data == null ? null : data.getStringExtra("token");
        String refreshToken = data == null ? null : data.getStringExtra("refreshToken");
        String error = data == null ? null : data.getStringExtra("error");
        if (resultCode == Activity.RESULT_OK && token != null && refreshToken != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("refreshToken", refreshToken);
            resultCallback.onMapResult(map);
        } else if (error != null) {
            resultCallback.onResult(error);
        } else {
            resultCallback.onCancel();
        }
    }
}
