/*
 * Static wrappers over the support library's ContextCompat and ActivityCompat, so the rest of the
 * permission code checks and requests runtime permissions through one class.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionCompat {

    public static boolean isPermissionGranted(Context context, String permission) {
        // True only when the check returns exactly PERMISSION_GRANTED; any other result counts as
        // not granted.
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
