/*
 * Receives an Activity to act on, optionally reporting back through a result callback.
 */
package sdk.core.callback;

import android.app.Activity;

import app.callback.ResultCallback;

public interface ActivityHandler {

    void onActivity(Activity activity);

    void onActivityWithParams(Activity activity, ResultCallback callback);
}
