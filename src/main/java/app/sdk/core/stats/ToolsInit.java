package app.sdk.core.stats;

import app.sdk.DataManager;
import app.sdk.core.util.DeviceUtil;
import app.sdk.core.util.Prefs;

import android.content.Context;
import android.content.pm.PackageInfo;

public class ToolsInit {

    /**
     * Stores the install time that the install tracking sends, then tracks the install or the open.
     */
    public static void init(Context context) {
        PackageInfo info = DeviceUtil.getPackageInfo(context);
        if (info != null) {
            Prefs.put("appInstallTime", Long.valueOf(info.firstInstallTime));
        }
        DataManager.getInstance().handleFirstOpen();
    }
}
