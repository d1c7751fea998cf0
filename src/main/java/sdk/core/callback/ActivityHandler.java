package sdk.core.callback;

import android.app.Activity;

import app.callback.ResultCallback;

public interface ActivityHandler {

    void handleActivity(Activity activity);

    void handleActivityWithParams(Activity activity, ResultCallback callback);
}
