/*
 * Prepares an activity for full-screen drawing around a display cutout and reports notch geometry
 * and landscape direction to a Unity scene. Create sets immersive flags and, from API 28,
 * short-edge cutout mode, then ScreenAdaptation matches Build.MANUFACTURER to one branch that asks
 * NotchPhoneUtils whether a notch exists and, if so, fills the shared static fields hasNotch,
 * statusHeigth, width and height. Most branches send the result right away as a width_height
 * string to the GameObject named driver. ScreenSizeToUnity resends it and acts only once a branch
 * has set hasNotch, so it depends on Create having run first. ScreenOrienToUnity separately
 * registers a sensor listener that reports left or right landscape turns.
 */
package com.velvato.game.screen;

import android.app.Activity;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class ScreenManager {
    private static String TAG = "Unity";
    /**
     * Gates showLog only; the static block sets it to true, so logging stays on until Debug(false)
     * is called.
     */
    private static boolean isDebug;
    /**
     * When false, every UnitySendMessage call in this class is skipped while the static fields are
     * still filled.
     */
    public static boolean isUnity;
    /**
     * Set to true by a branch only when its vendor check reports a notch and never reset to false.
     */
    private static boolean hasNotch;
    /**
     * Boxed flags that arm each landscape direction; both start true so the first turn to either
     * side is reported, and reporting one side disarms it and re-arms the other.
     */
    private static Boolean isLeft;
    private static Boolean isRight;
    /**
     * Pixel values written by the branch that detected a notch; they stay 0 when no branch matched
     * or no notch was found.
     */
    public static int statusHeigth;
    public static int width;
    public static int height;

    static {
        isDebug = true;
        isUnity = true;
        isLeft = true;
        isRight = true;
    }

    public ScreenManager() {
    }

    public static void Debug(boolean debug) {
        isDebug = debug;
    }

    private static void showLog(String str) {
        if (isDebug) {
            Log.e(TAG, str);
        }
    }

    /**
     * Must run before ScreenSizeToUnity, since only this path runs the vendor detection that sets
     * hasNotch.
     */
    public static void Create(Activity activity) {
        // Immersive sticky mode hides the status and navigation bars while the layout flags let
        // content extend beneath them, so the notch area becomes drawable space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        // From API 28 the window may draw into the cutout on the short edges; the attributes
        // object is changed and then set back so the change takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }

        ScreenAdaptation(activity);
    }

    public static void ScreenSizeToUnity(Activity activity) {
        if (hasNotch) {
            // Falls back to the status bar height when no notch height was found or the status bar
            // is taller: a 324 px wide notch 80 px high with a 96 px status bar gives height 96
            // and the message 324_96.
            if (height == 0 || statusHeigth > height) {
                height = statusHeigth;
            }

            showLog("width=" + width + "--height=" + height + "--statusHeigth=" + statusHeigth);
            if (isUnity) {
                showLog("SizeToUnity");
                // The payload joins width and height with an underscore, such as 300_81.
                UnityPlayer.UnitySendMessage("driver", "ScreenAdaptation", width + "_" + height);
            }
        }
    }

    /**
     * Returns the raw manufacturer string; matching is left to GetAndroidPhoneType.
     */
    private static String GetManufacturer() {
        String phoneModel = Build.MANUFACTURER;
        showLog(phoneModel);
        return phoneModel;
    }

    private static AndroidPhoneType GetAndroidPhoneType(String phoneModel) {
        AndroidPhoneType type = AndroidPhoneType.NONE;
        // Upper-casing makes the substring checks case-insensitive; the first name matched in the
        // chain wins, and anything else stays NONE.
        String phoneUpperModel = phoneModel.toUpperCase();
        showLog("phoneUpperModel:" + phoneUpperModel);
        if (phoneUpperModel.contains("HUAWEI")) {
            type = AndroidPhoneType.HuaWei;
        } else if (phoneUpperModel.contains("XIAOMI")) {
            type = AndroidPhoneType.XiaoMi;
        } else if (phoneUpperModel.contains("OPPO")) {
            type = AndroidPhoneType.OPPO;
        } else if (phoneUpperModel.contains("VIVO")) {
            type = AndroidPhoneType.VIVO;
        } else if (phoneUpperModel.contains("MEIZU")) {
            type = AndroidPhoneType.MeiZu;
        } else if (phoneUpperModel.contains("LENOVO")) {
            type = AndroidPhoneType.Lenovo;
        }

        showLog("type:" + type);
        return type;
    }

    private static void ScreenAdaptation(Activity activity) {
        String phoneModel = GetManufacturer();
        showLog("phoneModel:" + phoneModel);
        AndroidPhoneType type = GetAndroidPhoneType(phoneModel);
        // NONE falls to default, so for an unmatched manufacturer no detection runs and the static
        // fields keep their values.
        switch (type) {
            case HuaWei:
                huaWeiScreenAdaptation(activity);
                break;
            case XiaoMi:
                xiaomiScreenAdaptation(activity);
                break;
            case OPPO:
                oppoScreenAdaptation(activity);
                break;
            case VIVO:
                vivoScreenAdaptation(activity);
                break;
            case MeiZu:
                meizuScreenAdaptation(activity);
                break;
            case Lenovo:
                lenovoScreenAdaptation(activity);
                break;
            default:
                break;
        }

    }

    /**
     * Unlike the other branches this one sends nothing to Unity, so its values reach Unity only
     * through ScreenSizeToUnity.
     */
    private static void huaWeiScreenAdaptation(Activity activity) {
        if (NotchPhoneUtils.hasNotchHuawei(activity)) {
            showLog("huaWei-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity);
            int[] ret = NotchPhoneUtils.getNotchSizeHuawei(activity);
            // Index 0 is the notch width and index 1 its height; both are 0 when the vendor lookup
            // failed.
            width = ret[0];
            height = ret[1];
        } else {
            showLog("huaWei-不是刘海屏！");
        }

    }

    /**
     * The pattern shared by the later branches: detect, store the status bar height, read the
     * vendor width and height, then send them when isUnity is set.
     */
    private static void xiaomiScreenAdaptation(Activity activity) {
        if (NotchPhoneUtils.hasNotchXiaoMi(activity)) {
            showLog("xiaomi-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity);
            width = NotchPhoneUtils.getNotchWidthXiaoMi(activity);
            height = NotchPhoneUtils.getNotchHeightXiaoMi(activity);
            if (isUnity) {
                UnityPlayer.UnitySendMessage("driver", "ScreenAdaptation", width + "_" + height);
            }
        } else {
            showLog("xiaomi-不是刘海屏幕！");
        }

    }

    private static void oppoScreenAdaptation(Activity activity) {
        if (NotchPhoneUtils.hasNotchOPPO(activity)) {
            showLog("oppo-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity);
            width = NotchPhoneUtils.getNotchWidthOPPO(activity);
            height = NotchPhoneUtils.getNotchHeightOPPO(activity);
            if (isUnity) {
                UnityPlayer.UnitySendMessage("driver", "ScreenAdaptation", width + "_" + height);
            }
        } else {
            showLog("oppo-不是刘海屏幕！");
        }

    }

    private static void vivoScreenAdaptation(Activity activity) {
        if (NotchPhoneUtils.hasNotchVivo(activity)) {
            showLog("vivo-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity);
            width = NotchPhoneUtils.getNotchWidthVivo(activity);
            height = NotchPhoneUtils.getNotchHeightVivo(activity);
            if (isUnity) {
                UnityPlayer.UnitySendMessage("driver", "ScreenAdaptation", width + "_" + height);
            }
        } else {
            showLog("vivo-不是刘海屏幕！");
        }

    }

    private static void meizuScreenAdaptation(Activity activity) {
        if (NotchPhoneUtils.hasNotchMeiZu(activity)) {
            showLog("meizu-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity);
            width = NotchPhoneUtils.getNotchWidthMeiZu(activity);
            height = NotchPhoneUtils.getNotchHeightMeiZu(activity);
            if (isUnity) {
                UnityPlayer.UnitySendMessage("driver", "ScreenAdaptation", width + "_" + height);
            }
        } else {
            showLog("meizu-不是刘海屏幕！");
        }

    }

    /**
     * Only the status bar height is stored here; width and height are sent with whatever values
     * they already hold.
     */
    private static void lenovoScreenAdaptation(Activity activity) {
        if (NotchPhoneUtils.hasNotchLenovo(activity)) {
            showLog("lenovo-刘海屏！");
            hasNotch = true;
            statusHeigth = NotchPhoneUtils.getStatusBarHeight(activity);
            if (isUnity) {
                UnityPlayer.UnitySendMessage("driver", "ScreenAdaptation", width + "_" + height);
            }
        } else {
            showLog("lenovo-不是刘海屏幕！");
        }

    }

    /**
     * Each call registers a new listener; all listeners share the static isLeft and isRight flags.
     */
    public static void ScreenOrienToUnity(Activity activity) {
        // The callback receives degrees from 0 to 359, or ORIENTATION_UNKNOWN when the device lies
        // too flat to tell.
        OrientationEventListener orientationListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    // Narrow windows around 270 and 90 degrees with both bounds excluded, so 260
                    // or 100 report nothing; for example 270 sends left, a later 265 stays silent
                    // because isLeft is now false, and 90 then sends right.
                    if (orientation > 260 && orientation < 280) {
                        if (ScreenManager.isLeft) {
                            ScreenManager.isLeft = false;
                            ScreenManager.isRight = true;
                            ScreenManager.showLog("home左边横屏");
                            if (ScreenManager.isUnity) {
                                UnityPlayer.UnitySendMessage("driver", "ScreenRotation", "left");
                            }
                        }
                    } else if (orientation > 80 && orientation < 100 && ScreenManager.isRight) {
                        ScreenManager.isRight = false;
                        ScreenManager.isLeft = true;
                        ScreenManager.showLog("home右边横屏");
                        if (ScreenManager.isUnity) {
                            UnityPlayer.UnitySendMessage("driver", "ScreenRotation", "right");
                        }
                    }
                }

            }
        };
        // The listener is enabled only when canDetectOrientation reports a usable sensor;
        // otherwise disable leaves it inactive.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }

    }

    /**
     * Result of matching the manufacturer string; NONE means no listed name matched.
     */
    private enum AndroidPhoneType {
        NONE,
        HuaWei,
        XiaoMi,
        OPPO,
        VIVO,
        MeiZu,
        Lenovo;
    }
}
