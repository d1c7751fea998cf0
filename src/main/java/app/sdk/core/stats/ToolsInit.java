package app.sdk.core.stats;

import app.sdk.DataManager;
import app.sdk.core.util.Prefs;

import android.content.Context;

public class ToolsInit {

    /**
     * Stores the install time that the install tracking sends, then tracks the install or the open.
     */
    public static void init(Context context) {
        try {
            long installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            Prefs.put("appInstallTime", Long.valueOf(installTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DataManager.getInstance().handleFirstOpen();
    }
}
