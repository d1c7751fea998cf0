/*
 * Tracks one runtime permission request at a time and reports its outcome to a callback. request
 * stores the permission and callback and, if the permission is not yet granted, starts
 * UtilActivity from the application context with the permission action. attachActivity then takes
 * the activity that hosts the request and sends the system request with code 56.
 * onRequestPermissionsResult and notifyResult report to the callback and then finish that
 * activity. The permission, callback and activity reference are shared instance fields, so a
 * second request overwrites the first.
 */
package app.permission;

import app.sdk.core.util.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.quatetia.sdk.util.UtilActivity;
import com.quatetia.sdk.util.permission.PermissionCallback;

import java.lang.ref.WeakReference;

public class PermissionManager {

    /**
     * Lazily created singleton. getInstance returns null until it has been called with a non-null
     * context.
     */
    public static PermissionManager instance;

    public Context appContext;

    /**
     * Held weakly so the hosting activity is not kept alive by the singleton. finishActivity
     * clears and nulls it.
     */
    public WeakReference<Activity> activityRef;

    public PermissionCallback callback;

    public String permission;

    public PermissionManager(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    public static PermissionManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new PermissionManager(context.getApplicationContext());
        }
        return instance;
    }

    //step 1
    public synchronized void request(String permission, PermissionCallback callback) {
        this.callback = callback;
        this.permission = permission;
        // Below Android M, isPermissionGranted itself reports success to the callback and returns
        // true, so no activity is started.
        if (!isPermissionGranted()) {
            startPermissionActivity();
        }
    }

    //step 2
    public void attachActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
        // Sends the permission stored by request as the only entry, so request must run first.
        requestCurrentPermission();
    }

    public synchronized void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 56 is the code launchPermissionRequest uses. With any other code the callback is skipped
        // and the activity is only finished.
        if (requestCode == 56) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                Logger.log(permission + " " + grantResults[i]);
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // Only a grant of the tracked permission counts. A granted entry for another
                    // permission is ignored, and when no entry matches, the callback hears a
                    // denial.
                    if (permission.equals(this.permission)) {
                        callback.onPermissionGranted();
                        finishActivity();
                        return;
                    }
                }
            }
            callback.onPermissionDenied();

        }
        finishActivity();
    }

    public void notifyResult() {
        // Re-checks the stored permission instead of reading grant results. An empty permission
        // counts as denied.
        if (!TextUtils.isEmpty(permission)
                && isPermissionGranted()) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied();
        }
        finishActivity();
    }

    public final synchronized void startPermissionActivity() {
        Intent intent = new Intent(appContext, UtilActivity.class);
        intent.putExtra("action_key", UtilActivity.Action.Permission.toString());
        // The intent is started from the application context rather than an activity, which
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    public final void requestCurrentPermission() {
        launchPermissionRequest(new String[]{this.permission});
    }

    public final synchronized void launchPermissionRequest(String[] missedPermissions) {
        if (null == missedPermissions || missedPermissions.length == 0) {
            return;
        }
        PermissionCompat.requestPermissions(this.activityRef.get(), missedPermissions,
                56);
    }

    public final void finishActivity() {
        if (null != activityRef) {
            activityRef.get().finish();
            activityRef.clear();
            activityRef = null;
        }
    }

    public final synchronized boolean isPermissionGranted() {
        // Starts as true and ANDs in the real check on M and later. Below M, runtime permissions
        // do not exist, so as a side effect it reports the grant to the callback at once.
        boolean isPermissionGranted = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onPermissionGranted();
            finishActivity();
        } else {
            isPermissionGranted &= PermissionCompat.isPermissionGranted(this.appContext, this.permission);
        }
        return isPermissionGranted;
    }

}
