/*
 * Collects device, app and install attributes into a fresh string map on each call, reading
 * Android build constants and DeviceUtil helpers through the application context. That context
 * must therefore be available before collectDeviceInfo runs. It also keeps the current app,
 * account, role and server identifiers in static fields that any code in the process can read or
 * overwrite.
 */
package sdk.network;

import app.sdk.core.util.AppContext;
import app.sdk.core.util.DeviceUtil;

import java.util.HashMap;

public class DeviceInfo {

    /**
     * These start as empty strings, and nothing in this class assigns or resets them afterwards.
     */
    public static String appId = "";
    public static String accountId = "";
    public static String roleName = "";
    public static String serverId = "";
    public static String serverName = "";
    public static String roleId = "";

    public static HashMap<String, String> collectDeviceInfo() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("model", android.os.Build.MODEL);
        param.put("imei", DeviceUtil.getImei(AppContext.getContext()));
        param.put("androidid", DeviceUtil.getAndroidId(AppContext.getContext()));
        param.put("appVersionCode", DeviceUtil.getAppVersionCode(AppContext.getContext()));
        param.put("appVersionName", DeviceUtil.getAppVersionName(AppContext.getContext()));
        // Concatenating with a string turns the integer API level into text, since the map holds
        // only strings.
        param.put("sysVersionCode", "" + android.os.Build.VERSION.SDK_INT);
        param.put("sysVersionName", android.os.Build.VERSION.RELEASE);
        param.put("language", DeviceUtil.getLanguage(AppContext.getContext()));
        param.put("screenSize", DeviceUtil.getScreenSize(AppContext.getContext()));
        param.put("package", AppContext.getContext().getPackageName());
        param.put("gid", DeviceUtil.getGid(AppContext.getContext()));
        param.put("campaign", DeviceUtil.getCampaign(AppContext.getContext()));
        param.put("af_campaign", DeviceUtil.getAfCampaign());
        param.put("netType", DeviceUtil.getNetType(AppContext.getContext()));
        param.put("phoneMnc", DeviceUtil.getPhoneMnc(AppContext.getContext()));
        param.put("countryCode", DeviceUtil.getCountryCode(AppContext.getContext()));
        // Fixed constants, unlike the surrounding entries, which are read from the device or the
        // app.
        param.put("platform", "android");
        param.put("channel", DeviceUtil.getChannel(AppContext.getContext()));
        param.put("customerId",DeviceUtil.getCustomerId(AppContext.getContext()));
        param.put("versionType", "gamehub");
        // The boolean is stored as the text true or false.
        param.put("isRooted", String.valueOf(DeviceUtil.isRooted()));
        return param;
    }

}
