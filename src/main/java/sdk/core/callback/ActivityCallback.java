/*
 * Named hook stored in SdkManager. It receives bundle events, is handed an Activity with or
 * without a result callback, and gets activity results.
 */
package sdk.core.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.callback.ResultCallback;

public interface ActivityCallback {

    void onBundleEvent(String name, Bundle params);

    void onActivity(Activity activity);

    void onActivityWithParams(Activity activity, ResultCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
