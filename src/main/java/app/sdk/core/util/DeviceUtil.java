/*
 * Supplies device and app facts as strings. Each getter gives "" when its source is missing,
 * except getPackageInfo, which gives null, so callers can join the values without null checks.
 * Network and operator data come from ConnectivityManager and TelephonyManager, screen size comes
 * from DisplayUtil, and isRooted and isTablet are plain local checks.
 */
package app.sdk.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

import app.ui.menu.util.DisplayUtil;

/**
 * The device fields DeviceInfo sends. Fields whose source is a service that isn't on the device
 * (advertising id, install referrer, phone identity) are empty.
 */
public class DeviceUtil {

    /**
     * This getter and the next five ignore their arguments and return "".
     */
    public static String getImei(Context context) {
        return "";
    }

    public static String getGid(Context context) {
        return "";
    }

    public static String getCampaign(Context context) {
        return "";
    }

    public static String getAfCampaign() {
        return "";
    }

    public static String getChannel(Context context) {
        return "";
    }

    public static String getCustomerId(Context context) {
        return "";
    }

    public static String getAndroidId(Context context) {
        // ANDROID_ID can come back null, and that is turned into "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask only for basic fields. Any exception, such as the package not being
            // found, gives null, which the two version getters turn into "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The int versionCode as decimal text, so 42 gives "42".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getLanguage(Context context) {
        // Taken from the default Locale, with the context unused; for example "en".
        return Locale.getDefault().getLanguage();
    }

    public static String getScreenSize(Context context) {
        int[] size = DisplayUtil.getScreenSize(context);
        // Width first, for example "1080x2340". Width and height follow the current orientation,
        // because DisplayMetrics reports the current display.
        return size[0] + "x" + size[1];
    }

    public static String getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // The active network's type name, such as "WIFI" or "MOBILE", or "" when there is no
        // active network.
        return info == null || info.getTypeName() == null ? "" : info.getTypeName();
    }

    public static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The MNC: the network operator code after its three MCC digits.
     */
    public static String getPhoneMnc(Context context) {
        TelephonyManager manager = telephony(context);
        String operator = manager == null ? null : manager.getNetworkOperator();
        // The first three digits are the MCC, so "310260" gives "260". Operator strings of three
        // characters or fewer, including the empty string when there is no network, give "".
        return operator != null && operator.length() > 3 ? operator.substring(3) : "";
    }

    public static String getCountryCode(Context context) {
        TelephonyManager manager = telephony(context);
        String country = manager == null ? null : manager.getNetworkCountryIso();
        // The network's ISO code is lower-case, for example "us". The locale fallback is
        // upper-case, for example "US", so callers get either case depending on the source.
        return TextUtils.isEmpty(country) ? Locale.getDefault().getCountry() : country;
    }

    public static boolean isRooted() {
        // Looks for a file named su in four directories and returns true at the first one found.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTablet(Context context) {
        // Masks out the screen-size bits; LARGE and XLARGE count as a tablet, while SMALL and
        // NORMAL do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
