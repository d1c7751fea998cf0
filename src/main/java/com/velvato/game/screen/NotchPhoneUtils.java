/*
 * Detects a display notch and reads its size for several device makers, each through its own
 * mechanism: reflective calls into vendor classes, a system property, a package-manager feature
 * flag, a static field, or framework dimension resources looked up by name. Detection and size are
 * separate static calls with no shared state, so a caller first asks a has-notch method and then
 * the matching size methods, as ScreenManager does. The reflective detection methods catch lookup
 * failures and return false. Size lookups fall back to 0 or use fixed values.
 */
package com.velvato.game.screen;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotchPhoneUtils {

    /**
     * Flag values passed to the isFeatureSupport method that hasNotchVivo looks up; a notch is
     * reported when either flag's query reads TRUE.
     */
    public static final int VIVO_NOTCH = 0x00000020;//是否有刘海
    public static final int VIVO_ROUNDED_CORNER = 0x00000008;//是否有圆角

    /**
     * Log tag shared with ScreenManager, so messages from both classes appear under the same tag.
     */
    private static final String TAG = "Unity";

    // 是否有刘海屏------------------------------------------------华为刘海 start ------------------------------------------------
    /**
     * 判断是否有刘海屏
     */
    public static boolean hasNotchHuawei(Context ctx) {
        // Stays false unless the reflective call succeeds and returns a value whose text is TRUE
        // in any letter case.
        boolean ret = false;
        try {
            ClassLoader cl = ctx.getClassLoader();
            // Loaded by name through the context's class loader, so on builds without this class a
            // ClassNotFoundException is caught below and the method returns false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The invoked method is static, so invoke ignores the Class object passed as receiver;
            // the boxed result is judged through its string form.
            Object obj = get.invoke(HwNotchSizeUtil);
            Log.e(TAG, "Huawei obj:"+obj.toString());
            if(obj != null)
            {
                ret = obj.toString().toUpperCase().equals("TRUE");
            }
            else
            {
                Log.e(TAG, "Huawei obj is null!");
            }
            Log.e(TAG, "hasNotchAtHuawei-ret:" + ret);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchAtHuawei" +" ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchAtHuawei" +" NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchAtHuawei" +" Exception");
        } finally {
            // Returning from finally makes the method hand back ret on every path, including after
            // any caught exception.
            return ret;
        }
    }

    /**
     * 获取刘海尺寸：width、height
     *
     * @Sample int[0]值为刘海宽度 int[1]值为刘海高度。
     */
    public static int[] getNotchSizeHuawei(Context ctx) {
        // Default when the vendor class or method cannot be reached: index 0 is width and index 1
        // is height.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = ctx.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // On success the array from getNotchSize is returned directly, so its length and
            // contents are whatever that method produces.
            return  (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getNotchSizeAtHuawei"+" ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getNotchSizeAtHuawei"+" NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "getNotchSizeAtHuawei"+" Exception");
        } catch (Throwable e) {
            // 其他错误同样返回默认尺寸
        }
        // Reached only after one of the catch blocks, because a successful call returns inside the
        // try.
        return ret;
    }
// 是否有刘海屏------------------------------------------------华为刘海 end ------------------------------------------------


// 是否有刘海屏------------------------------------------------小米刘海 start ------------------------------------------------
    /**
     * 判断是否有刘海屏
     */
    public static boolean hasNotchXiaoMi(Context ctx) {
        boolean ret = false;
        try {
            ClassLoader cl = ctx.getClassLoader();

            // Reads a system property through reflection on the hidden SystemProperties class,
            // whose get(String) returns the value as a string.
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class);
            Object obj = get.invoke(SystemProperties, "ro.miui.notch");
            Log.e(TAG, "Xiaomi obj:"+obj.toString());
            if (obj != null) {
                // Only the exact text 1 counts as a notch; any other value leaves ret false.
                ret = obj.toString().equals("1");
            } else {
                Log.e(TAG, "Xiaomi obj is null!");
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "error hasNotchAtXiaomi"+" ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "error hasNotchAtXiaomi"+" NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "error hasNotchAtXiaomi"+ " Exception:"+e.getMessage());
        } finally {
            return ret;
        }
    }

    /**
     * 获取刘海尺寸：width
     */
    public static int getNotchWidthXiaoMi(Context ctx) {
        // 小米刘海的宽高参数（单位px）：
        int widthInPx = 0;
        // getIdentifier returns 0 when the framework has no dimension resource with this name, so
        // the check below keeps the result at 0; getDimensionPixelSize converts the dimension to
        // whole pixels for the current display.
        int resourceId = ctx.getResources().getIdentifier("notch_width", "dimen", "android");
        if (resourceId > 0) {
            widthInPx = ctx.getResources().getDimensionPixelSize(resourceId);
        }
        return  widthInPx;
    }

    /**
     * 获取刘海尺寸：height
     */
    public static int getNotchHeightXiaoMi(Context ctx) {
        // 小米刘海的宽高参数（单位px）：
        int heightInPx = 0;
        // Same lookup as the width, using the notch_height resource name.
        int resourceId = ctx.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            heightInPx = ctx.getResources().getDimensionPixelSize(resourceId);
        }
        return heightInPx;
    }
// 是否有刘海屏------------------------------------------------小米刘海 end ------------------------------------------------


// 是否有刘海屏------------------------------------------------OPPO刘海 start ------------------------------------------------

    /**
     * 判断是否有刘海屏
     */
    public static boolean hasNotchOPPO(Context ctx) {
        // Detection relies only on whether the package manager advertises this feature name; no
        // size information comes from it.
        return ctx.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
    /**
     * 获取刘海尺寸：宽度，固定值 324 px
     */
    public static int getNotchWidthOPPO(Context ctx) {
        // A constant pixel count that does not scale with screen density; ctx is not read.
        return 324;
    }
    /**
     * 获取刘海尺寸：高度，取状态栏高度
     */
    public static int getNotchHeightOPPO(Context ctx) {
        // Uses the status bar height as the notch height, so on this path the height and
        // statusHeigth that ScreenManager stores are equal.
        return getStatusBarHeight(ctx);
    }
// 是否有刘海屏------------------------------------------------OPPO刘海 end ------------------------------------------------

// 是否有刘海屏------------------------------------------------VIVO刘海 start ------------------------------------------------
    /**
     * 判断是否有刘海屏
     */
    public static boolean hasNotchVivo(Context ctx) {
        boolean ret = false;
        try {
            ClassLoader cl = ctx.getClassLoader();
            // Loaded through the context's class loader; when the class or its
            // isFeatureSupport(int) method is missing, the catch blocks leave ret false.
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // The same static method is queried twice, once per flag constant declared above.
            Object obj = get.invoke(FtFeature, VIVO_NOTCH);
            Object obj1 = get.invoke(FtFeature, VIVO_ROUNDED_CORNER);
            Log.e(TAG, "Vivo obj:"+obj.toString()+"--obj1:"+obj1.toString());
            if(obj != null || obj1 != null)
            {
                // True when either query's result reads TRUE ignoring case.
                ret = obj.toString().toUpperCase().equals("TRUE") || obj1.toString().toUpperCase().equals("TRUE");
            }
            else
            {
                Log.e(TAG, "Vivo obj is null!");
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchAtVivo" + " ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchAtVivo" + " NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchAtVivo" + " Exception");
        } finally {
            return ret;
        }
    }
    /**
     * 获取刘海尺寸：宽度，固定值 100 dp
     */
    public static int getNotchWidthVivo(Context ctx) {
        // Converted from a fixed dp value, so the pixel width follows density: at density 3.0, 100
        // dp gives 300 px.
        return dp2px(ctx, 100);
    }
    /**
     * 获取刘海尺寸：高度，固定值 27 dp
     */
    public static int getNotchHeightVivo(Context ctx) {
        // At density 3.0, 27 dp gives 81 px; at 2.75 it gives 74.25, which dp2px truncates to 74.
        return dp2px(ctx, 27);
    }
// 是否有刘海屏------------------------------------------------VIVO刘海 end ------------------------------------------------

// 是否有刘海屏------------------------------------------------魅族刘海 start ------------------------------------------------
    /**
     * 判断是否有刘海屏
     */
    public static boolean hasNotchMeiZu(Context ctx) {
        boolean hasNotchInScreen = false;
        try {
            // Loaded with Class.forName rather than the context's class loader; any failure here
            // or below falls into the single catch and yields false.
            Class FlymeFeature = Class.forName("flyme.config.FlymeFeature");
            // The field is read as a static boolean; the cast unboxes the value returned by get,
            // and a field of another type throws and is caught below.
            Field field = FlymeFeature.getDeclaredField("IS_FRINGE_DEVICE");
            // get()括号里传入一个实例返回属性值，如果该属性为静态的则可以传入null
            hasNotchInScreen = (boolean) field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
            hasNotchInScreen = false;
        } finally {
            return hasNotchInScreen;
        }
    }
    /**
     * 获取刘海尺寸：宽度
     */
    public static int getNotchWidthMeiZu(Context ctx) {
        // 魅族刘海的宽高参数（单位px）：
        int widthInPx = 0;
        // Same named-resource pattern as the other size lookups, using fringe_width; 0 when the
        // framework lacks it.
        int resourceId = ctx.getResources().getIdentifier("fringe_width", "dimen", "android");
        if (resourceId > 0) {
            widthInPx = ctx.getResources().getDimensionPixelSize(resourceId);
        }
        return widthInPx;
    }
    /**
     * 获取刘海尺寸：高度
     */
    public static int getNotchHeightMeiZu(Context ctx) {
        // 魅族刘海的宽高参数（单位px）：
        int heightInPx = 0;
        // Height counterpart using fringe_height, also 0 when absent.
        int resourceId = ctx.getResources().getIdentifier("fringe_height", "dimen", "android");
        if (resourceId > 0) {
            heightInPx = ctx.getResources().getDimensionPixelSize(resourceId);
        }
        return heightInPx;
    }
// 是否有刘海屏------------------------------------------------魅族刘海 end ------------------------------------------------

// 是否有刘海屏------------------------------------------------联想刘海 start ------------------------------------------------
    /**
     * 判断是否有刘海屏
     */
    public static boolean hasNotchLenovo(Context ctx) {
        return false;
    }
// 是否有刘海屏------------------------------------------------联想刘海 end ------------------------------------------------
    /**
     * dp 转 px
     */
    private static int dp2px(Context context, int dp) {
        // applyDimension multiplies dp by the display density, and the int cast drops the fraction
        // instead of rounding, so a result can be one pixel below the rounded value.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
    /**
     * 获取状态栏的高度
     *
     * @param ctx 上下文
     * @return 状态栏高度（px），取不到时为 0
     */
    public static int getStatusBarHeight(Context ctx) {
        int result = 0;
        // Looks up the framework's status_bar_height dimension and returns 0 when getIdentifier
        // finds none; ScreenManager stores this for every detected notch and getNotchHeightOPPO
        // returns it directly.
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = ctx.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
