/*
 * Public entry point for a game, made of static methods that forward to the SdkCore singleton.
 * init requires a non-empty app id. The other methods hand their arguments to SdkCore unchanged.
 * The one exception is requestPermission: it reports an already granted permission at once and
 * sends any other request to the permission manager.
 */
package com.quatetia.sdk;

import app.permission.PermissionCompat;
import app.permission.PermissionManager;
import app.sdk.SdkCore;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.util.permission.PermissionCallback;

import java.util.Map;

/**
 * 集成SDK主要类
 */

public class QuatetiaSDK {

    /**
     * SDK初始化
     *
     * @param application
     * @param appId
     * @param initializeListener
     */
    public static void init(Application application, String appId,
                            InitializeListener initializeListener) {
        // The assert is checked only when assertions are enabled. The app id check below always
        // throws AssertionError for a null or empty id.
        assert application != null;
        if (TextUtils.isEmpty(appId)) throw new AssertionError();
        SdkCore.getInstance().init(application, appId, initializeListener);
    }


    public static void enterGame(String serverId, String roleId, int roleLevel) {
        // Entering the game passes the server id, role id and level on to requestRoleInfo.
        SdkCore.getInstance().requestRoleInfo(serverId, roleId, roleLevel);
    }


    /**
     * 创建游戏角色
     *
     * @param serverId
     * @param roleName
     */
    public static void createGameRole(String serverId, String roleName) {
        SdkCore.getInstance().createRole(serverId, roleName);
    }

    /**
     * 玩家等级升高时
     *
     * @param roleLevel
     */
    public static void roleLevelUpgrade(int roleLevel) {
        SdkCore.getInstance().setRoleLevel(roleLevel);
    }

    /**
     * 选择游戏服务器
     *
     * @param serverId
     * @param serverName
     */
    public static void selectGameServer(String serverId, String serverName) {
        SdkCore.getInstance().setServer(serverId, serverName);
    }


    /**
     * 设置获取用户信息监听器，用来获取登录成功后的用户信息
     *
     * @param accountListener
     */
    public static void setAccountListener(AccountListener accountListener) {
        SdkCore.getInstance().setAccountListener(accountListener);
    }

    /**
     * 设置充值回调监听是，用来监听支付结果
     *
     * @param paymentListener
     */
    public static void setPaymentListener(PaymentListener paymentListener) {
        SdkCore.getInstance().setPaymentListener(paymentListener);
    }


    /**
     * 登录账号
     */
    public static void showLoginView() {
        SdkCore.getInstance().showLoginView();
    }




    /**
     * 显示论坛页面
     */
    public static void showFeedback() {
        SdkCore.getInstance().showFeedback();
    }

    /**
     * 显示社区
     */
    public static void showCafe() {
        SdkCore.getInstance().showCafe();
    }


    /**
     * 退出当前账号
     */
    public static void logout() {
        SdkCore.getInstance().logout();
    }


    public static void trackEvent(String eventId, Map<String, Object> values) {
        SdkCore.getInstance().trackEvent(eventId, values);
    }


    public static void requestPermission(Context context, String strPermission, PermissionCallback permissionCallback) {
        // When the permission is already granted, the callback runs right away on the calling
        // thread and the permission manager is never involved.
        if (PermissionCompat.isPermissionGranted(context, strPermission)) {

            permissionCallback.onPermissionGranted();

        } else {
            // Otherwise the permission manager takes over and is responsible for calling the
            // callback later.
            PermissionManager.getInstance(context).request(strPermission, permissionCallback);
        }
    }


    public static void onGameResourceLoading(String tag, String tag2, long remainSize,
                                             long totalSize, float speed) {
        // Download progress is forwarded as it is; this method does not check the tags, sizes or
        // speed.
        SdkCore.getInstance().reportResourceLoading(tag, tag2, remainSize, totalSize, speed);
    }

    public static void onGameResourceLoadError(String error) {
        SdkCore.getInstance().reportResourceLoadError(error);

    }

    public static void paymentDefault(PaymentParam param) {
        // The payment parameters reach SdkCore.pay with no checks or changes here.
        SdkCore.getInstance().pay(param);
    }


}
