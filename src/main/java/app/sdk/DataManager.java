/*
 * Keeps the signed-in user, the selected server and the current role, and turns game milestones
 * into analytics events, plugin notifications and tracking requests. Most tracking methods first
 * update their fields and the shared DeviceInfo values. They then report through trackEvent, which
 * sends each event to ReportUtil, to a server request and to any registered analytics listener.
 * The same instance is the HTTP callback for its own requests, and onRequestSucceeded routes each
 * response by its event name. The "ipc" response stores config and drives handleIpcResult, which
 * ends by reporting init success or failure to SdkCore's listener. Role and server fields start as
 * empty strings, so events sent before selectServer or createRole carry empty values.
 */
package app.sdk;

import sdk.network.DeviceInfo;
import sdk.network.HttpCallback;
import sdk.network.RequestFactory;
import sdk.core.SdkManager;
import sdk.core.callback.ActivityCallback;
import sdk.core.callback.AnalyticsListener;
import app.sdk.core.util.AppContext;
import app.sdk.core.util.Logger;
import app.sdk.core.util.Prefs;
import app.sdk.core.util.ReportUtil;
import app.sdk.core.util.UserTracker;

import android.os.Bundle;
import android.text.TextUtils;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataManager implements HttpCallback {

    /**
     * The instance is created when the JVM first initializes this holder, so every getInstance
     * call returns that same object.
     */
    public static class DataManagerHolder {
        public static final DataManager instance = new DataManager();

        public static DataManager getInstance() {
            return instance;
        }
    }

    public static DataManager getInstance() {
        return DataManagerHolder.getInstance();
    }

    public SdkUser currentUser;

    public String serverId = "";
    public String serverName = "";
    public String roleId = "";
    public String roleName = "";
    /**
     * Stops requestInit from sending a second init request while one is in flight; the callbacks
     * clear it on each ipc response or failure.
     */
    public boolean requesting = false;

    public DataManager() {

    }

    /**
     * Persists the user as JSON under lastLoginUser so loadLastUser can restore it, and copies the
     * account id into DeviceInfo; passing null clears the stored entry but leaves
     * DeviceInfo.accountId unchanged.
     */
    public void setCurrentUser(SdkUser user) {
        currentUser = user;
        if (currentUser != null) {
            Prefs.putString("lastLoginUser", user.toJSONString());
            Logger.log("save user info " + user.toJSONString());
            DeviceInfo.accountId = user.getAccountId();
        } else {
            clearLastUser();
        }


    }

    public SdkUser getCurrentUser() {
        return currentUser;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * The response arrives in this object's onRequestSucceeded or onRequestFailed, and those
     * methods reset requesting.
     */
    public void requestInit() {
        if (requesting) {
            return;
        }
        requesting = true;

        HttpRequest request = RequestFactory.ipcRequest();
        request.setListener(this);
        request.start();
    }

    public SdkUser loadLastUser() {
        String json = Prefs.getString("lastLoginUser", null);
        Logger.log("last user info " + json);
        // An empty string, as written by clearLastUser, is treated like a missing entry and yields
        // null; malformed JSON is printed and also yields null.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                return new SdkUser(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public void clearLastUser() {
        Prefs.putString("lastLoginUser", "");
    }


    public void handleFirstOpen() {
        // The flag becomes true only after a successful install tracking response. Until then,
        // each call sends the install request and a first_open event again; once it is set, only
        // the open request is sent.
        if (Prefs.getBoolean("kksdalsdjfqlwerwqerqrw", false)) {
            requestServerOpen();
        } else {
            HttpRequest request = RequestFactory.installTrackingRequest();
            request.setListener(this);
            request.start();

            Map<String, Object> data = new HashMap<>(1);
            data.put("first_open", "first_open");
            trackEvent("first_open", data);
        }
    }

    public void requestServerOpen() {
        HttpRequest request = RequestFactory.openTrackingRequest();
        request.setListener(this);
        request.start();
    }

    /**
     * Reports the login with the account id and email to analytics, then forwards the same pair as
     * a Bundle to the plugin callback.
     */
    public void trackLogin(SdkUser user) {
        trackEvent("login", ReportUtil.toMap(user.getAccountId(), user.getEmail()));

        Bundle loginInfo = new Bundle();
        loginInfo.putString("accountId", user.getAccountId());
        loginInfo.putString("email", user.getEmail());
        notifyPlugin("login", loginInfo);

    }

    public void trackRegister(SdkUser user) {
        trackEvent("register", ReportUtil.toMap(user.getAccountId(), user.getEmail()));

        Bundle loginInfo = new Bundle();
        loginInfo.putString("accountId", user.getAccountId());
        loginInfo.putString("email", user.getEmail());
        notifyPlugin("register", loginInfo);
    }

    public void setAppId(String appId) {
        DeviceInfo.appId = appId;
    }

    /**
     * Every event goes three ways: to ReportUtil, to a server request started with no listener,
     * and to the SDK event listener. An exception from the listener lookup or the callback is
     * printed, so it cannot reach the caller.
     */
    public void trackEvent(String event, Map<String, Object> props) {
        ReportUtil.reportEvent(event, props);

        HttpRequest request = RequestFactory.customerEventRequest(event, props);
        request.start();

        try{
            AnalyticsListener listener = SdkManager.getInstance().getEventListener();
            if(listener != null){
                listener.onEvent(event, props);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The role is stored locally and in DeviceInfo before reporting, so the event and the plugin
     * Bundle carry the new id and name; the server fields hold whatever selectServer last set.
     */
    public void createRole(String id, String name) {
        roleId = id;
        roleName = name;

        DeviceInfo.roleId = id;
        DeviceInfo.roleName = name;

        trackEvent("createRole", ReportUtil.toMap(serverId, serverName, roleId, roleName));

        Bundle roleInfo = new Bundle();
        roleInfo.putString("serverId", serverId);
        roleInfo.putString("serverName", serverName);
        roleInfo.putString("roleId", roleId);
        roleInfo.putString("roleName", roleName);
        notifyPlugin("createRole", roleInfo);


        RequestFactory.roleTrackingRequest().start();
    }

    /**
     * Unlike createRole, this sends no analytics event; the level goes only into the open-server
     * request, whose response is handled by this object's onRequestSucceeded.
     */
    public void requestRoleInfo(String id, String name, int level) {
        roleId = id;
        roleName = name;

        DeviceInfo.roleId = id;
        DeviceInfo.roleName = name;

        HttpRequest request = RequestFactory.openServerRequest(level);
        request.setListener(this);
        request.start();
    }

    /**
     * Both the local fields and DeviceInfo are updated before reporting, so the event and the
     * Bundle use the new server values.
     */
    public void selectServer(String id, String name) {
        serverId = id;
        serverName = name;

        DeviceInfo.serverId = id;
        DeviceInfo.serverName = name;

        trackEvent("selectServer", ReportUtil.toMap(serverId, serverName));

        Bundle serverInfo = new Bundle();
        serverInfo.putString("serverId", serverId);
        serverInfo.putString("serverName", serverName);
        notifyPlugin("selectServer", serverInfo);

        RequestFactory.serverTrackingRequest().start();
    }

    /**
     * Revenue goes only to ReportUtil and to the listener's onTimedEvent; no trackEvent call or
     * server request is made.
     */
    public void trackRevenue(double amount, String currency) {
        ReportUtil.reportRevenue(amount, currency);

        try{
            AnalyticsListener listener = SdkManager.getInstance().getEventListener();
            if(listener != null){
                listener.onTimedEvent(amount, currency);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void trackLevelUp(int level) {

        Map<String, Object> map = ReportUtil.toMap(serverId, serverName, roleId, roleName, level);

        trackEvent("roleLevelUpgrade", map);

        Bundle levelInfo = new Bundle();
        levelInfo.putString("serverId", serverId);
        levelInfo.putString("serverName", serverName);
        levelInfo.putString("roleId", roleId);
        levelInfo.putString("roleName", roleName);
        levelInfo.putInt("level", level);

        notifyPlugin("roleLevelUpgrade", levelInfo);


        // Each entry is written as L<n>/ so a lookup matches whole numbers. Level 25 builds
        // "L25/", which is found, so roleLevel25 is sent as both a plugin notification and an
        // event. Level 5 builds "L5/", which appears nowhere, so only roleLevelUpgrade is sent.
        String levels = "L10/L25/L30/L40/L42/L70/L80/L90/L100/L110/L130/L135/L140/L150/";
        if(levels.contains(String.format("L%s/", level))){
            notifyPlugin("roleLevel" + level, levelInfo);
            trackEvent("roleLevel" + level, map);
        }


    }

    /**
     * Plugin events go only to the activity callback registered under "FBLogin"; when none is
     * registered, the call does nothing.
     */
    public void notifyPlugin(String eventName, Bundle bundle){
        ActivityCallback activityCallback = SdkManager.getInstance().getActivityCallback("FBLogin");
        if (activityCallback != null) {
            activityCallback.onBundleEvent(eventName, bundle);
        }
    }



    /**
     * Runs when the init response has been received. It stores the raw JSON under a fixed pref key
     * and reports an ad conversion only when both adwid and adwlabel are non-empty. It then starts
     * tracking, with trType defaulting to "af", and sets up payment. Exceptions from notifyStart
     * and from payment setup are printed, so the success callback is still reached.
     */
    public final void handleIpcResult(JSONObject json) {
        // A null json, including a response with no data or json object, reports init failure.
        if (json == null) {
            Logger.log("IPC return null json");
            if (SdkCore.getInstance().getInitListener() != null) {
                SdkCore.getInstance().getInitListener().onInitializeFailure();
            }
            return;
        }

        Prefs.putString("agqrasldfserwe", json.toString());

        try{
            SdkManager.getInstance().notifyStart();
        }catch (Exception e){
            e.printStackTrace();
        }

        //ads report
        String adwid = json.optString("adwid");
        String adwlabel = json.optString("adwlabel");
        if (!TextUtils.isEmpty(adwid) && !TextUtils.isEmpty(adwlabel)) {
            AdWordsConversionReporter.reportWithConversionId(AppContext.getApplication().getApplicationContext(), adwid, adwlabel, "0", true);
        }

        //Initialize tracking
        String trType = json.optString("trType", "af");
        String trAppId = json.optString("trAppId");
        ReportUtil.reportTrackingInfo(AppContext.getApplication(), trType, trAppId);


        //Initialize payment
        try {
            // Wrapped so that an exception during payment setup is printed and init still reports
            // success.
            PaymentManager.getInstance().initPayHandler();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (SdkCore.getInstance().getInitListener() != null) {
            SdkCore.getInstance().getInitListener().onInitializeSuccess();
        }

    }

    /**
     * Returns an empty string when no user is set.
     */
    public String getAccountId() {
        return currentUser == null ? "" : currentUser.getAccountId();
    }

    /**
     * The user is stored and persisted before the account listener is told, so getAccountId and
     * DeviceInfo already show the new user inside didLoginSuccess.
     */
    public void handleLoginSuccess(JSONObject data) {
        Logger.log("DataManager handleLoginSuccess");

        SdkUser user = new SdkUser(data);

        setCurrentUser(user);
        UserTracker.getInstance().trackLogin();
        SdkCore.getInstance().getAccountListener().didLoginSuccess(user);

        SdkManager.getInstance().notifyStop();
    }

    @Override
    public void onRequestStart(HttpRequest request) {

    }

    @Override
    public void onRequestSucceeded(HttpRequest request, JSONObject json) {
        // A missing resultCode reads as 0 and counts as failure. Only the ipc request reacts to a
        // failure, by clearing requesting and reporting init failure; failures of other events are
        // ignored.
        int resultCode = json.optInt("resultCode");
        if (resultCode != 200) {
            if (request.getEvent().equals("ipc")) {
                requesting = false;
                if (SdkCore.getInstance().getInitListener() != null) {
                    SdkCore.getInstance().getInitListener().onInitializeFailure();
                }
            }
            return;
        }

        // Marks install tracking as done, so later handleFirstOpen calls send the open request
        // instead.
        if (request.getEvent().equals("tracking-install")) {
            Prefs.putBoolean("kksdalsdjfqlwerwqerqrw", true);
        } else if (request.getEvent().equals("ipc")) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONObject ipc = data.optJSONObject("json");
                // upload_url and net_analysis are stored as given, or as empty strings when
                // absent, before handleIpcResult runs.
                Prefs.putString("uploadUrl", data.optString("upload_url"));
                Prefs.putString("adsadas123123", data.optString("net_analysis"));

                handleIpcResult(ipc);
            } else {
                handleIpcResult(null);
            }
            requesting = false;
        } else if (request.getEvent().equals("tracking-open-server")){

            try{

            // A missing data object throws here; the exception is caught, and paymentType keeps
            // its previous value.
            int type = json.optJSONObject("data").optInt("type");

            PaymentManager.getInstance().setPaymentType(type);

            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }

    @Override
    public void onRequestFailed(HttpRequest request, Exception e) {
        // Network failures of other requests are ignored; only ipc resets requesting and reports
        // init failure.
        if (request.getEvent().equals("ipc")) {
            requesting = false;
            if (SdkCore.getInstance().getInitListener() != null) {
                SdkCore.getInstance().getInitListener().onInitializeFailure();
            }
        }
    }
}
