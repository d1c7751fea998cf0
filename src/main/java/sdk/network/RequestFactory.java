/*
 * Builds an HttpRequest for each server endpoint. Each factory method fills a string map with its
 * fields and hands it to buildRequest. buildRequest pairs the configured base URL with an API path
 * name and copies every entry across as a parameter. Passwords are MD5-hashed before being placed
 * in the map. Trade requests stamp the current time in milliseconds. Endpoints that send no fields
 * pass null rather than an empty map.
 */
package sdk.network;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.util.EncryptUtil;

import app.sdk.core.util.Prefs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RequestFactory {

    /**
     * Builds a request for the given API path, adding every parameter.
     */
    public static HttpRequest buildRequest(String api, HashMap<String, String> param) {
        // The base URL is read on every call, so a changed system property applies to the next
        // request built.
        HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder(ApiConfig.getBaseUrl(), api);
        // A null map gives a request with no added parameters. Iteration follows HashMap order, so
        // parameters are not added in the order they were put.
        if (param != null) {
            Iterator<String> iterator = param.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Null values are handed to addParam unchanged, because the maps built below may
                // hold nulls from their arguments.
                builder.addParam(key, param.get(key));
            }
        }
        return builder.build();
    }

    /**
     * Upgrades an account with an e-mail and password.
     */
    public static HttpRequest upgradeRequest(String uid, String token, String email, String password) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("accountId", uid);
        param.put("token", token);
        param.put("email", email);
        // Only the MD5 digest computed by EncryptUtil goes into the request, never the plain
        // password.
        param.put("password", EncryptUtil.md5(password));
        return buildRequest("upgrade", param);
    }

    /**
     * Guest sign-in sends no fields, so null is passed.
     */
    public static HttpRequest guestRequest() {
        return buildRequest("guest", null);
    }

    /**
     * Sends the same email and hashed password fields as signUpRequest, but to the signin path.
     */
    public static HttpRequest signInRequest(String email, String password){
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("email", email);
        param.put("password", EncryptUtil.md5(password));
        return buildRequest("signin", param);
    }


    public static HttpRequest signUpRequest(String email, String password) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("email", email);
        param.put("password", EncryptUtil.md5(password));
        return buildRequest("signup", param);
    }

    /**
     * Pairs an account id with its token for the token endpoint.
     */
    public static HttpRequest tokenRequest(String accId, String token) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("accountId", accId);
        param.put("token", token);
        return buildRequest("token", param);
    }

    /**
     * The current epoch time in milliseconds goes into the time field, so two otherwise equal
     * requests differ.
     */
    public static HttpRequest tradeIdRequest(String productId, String extra, String storeName){
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("storeName", storeName);
        param.put("productId", productId);
        param.put("extra", extra);
        param.put("time", String.valueOf(System.currentTimeMillis()));
        return buildRequest("trade-id", param);
    }

    /**
     * Copies the purchase and role fields from PaymentParam. A getter that returns null puts a
     * null value in the map.
     */
    public static HttpRequest paymentRequest(PaymentParam param) {
        HashMap<String, String> hashParam = new HashMap<String, String>();
        hashParam.put("productId", param.getProductId());
        hashParam.put("extra", param.getExtra());
        hashParam.put("amount", param.getAmount());
        hashParam.put("currencyCode", param.getCurrencyCode());
        hashParam.put("accountId", param.getAccountId());
        hashParam.put("serverId", param.getServerId());
        hashParam.put("serverName", param.getServerName());
        hashParam.put("roleId", param.getRoleId());
        hashParam.put("roleName", param.getRoleName());
        return buildRequest("tpp", hashParam);
    }

    /**
     * isFirstVerify travels as a string. The purchase token goes under receipt and the order id
     * under tradeId.
     */
    public static HttpRequest googlePlayVerifyRequest(PaymentParam param, String isFirstVerify) {
        HashMap<String, String> hashParam = new HashMap<String, String>();
        hashParam.put("productId", param.getProductId());
        hashParam.put("extra", param.getExtra());
        hashParam.put("amount", param.getAmount());
        hashParam.put("currencyCode", param.getCurrencyCode());
        hashParam.put("receipt", param.getToken());
        hashParam.put("transactionId", param.getTransactionId());
        hashParam.put("developerPayload", param.getPayload());
        hashParam.put("accountId", param.getAccountId());
        hashParam.put("serverId", param.getServerId());
        hashParam.put("serverName", param.getServerName());
        hashParam.put("roleId", param.getRoleId());
        hashParam.put("roleName", param.getRoleName());
        hashParam.put("tradeId", param.getOrderId());
        hashParam.put("isFirstVerify", isFirstVerify);
        return buildRequest("google-play-verify", hashParam);
    }

    public static HttpRequest passwordResetRequest(String email) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("email", email);
        return buildRequest("password-reset-request", param);
    }

    /**
     * Access token and type are always put. A null refresh token or third-party id leaves its key
     * out instead of storing a null value.
     */
    public static HttpRequest thirdPartyRequest(String thirdType, String accessToken, String refreshToken, String thirdId) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("thirdAccessToken", accessToken);
        param.put("thirdType", thirdType);
        if (refreshToken != null) {
            param.put("thirdRefreshToken", refreshToken);
        }
        if (thirdId != null) {
            param.put("thirdId", thirdId);
        }
        return buildRequest("third", param);
    }

    /**
     * Reads stored install data. The defaults false and -1 mark values that were never stored, so
     * a missing appInstallTime is sent as -1.
     */
    public static HttpRequest installTrackingRequest() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("instantExperienceLaunched",
                String.valueOf(Prefs.getBoolean("instantExperienceLaunched", false)));
        param.put("appInstallTime", String.valueOf(Prefs.getLong("appInstallTime", -1L)));
        param.put("referrerClickTime", String.valueOf(Prefs.getLong("referrerClickTime", -1L)));
        return buildRequest("tracking-install", param);
    }

    /**
     * These endpoints add no fields of their own, so null is passed through buildRequest.
     */
    public static HttpRequest onlineRequest() {
        return buildRequest("online", null);
    }

    public static HttpRequest openTrackingRequest() {
        return buildRequest("tracking-open", null);
    }

    public static HttpRequest roleTrackingRequest() {
        return buildRequest("tracking-role", null);
    }

    public static HttpRequest serverTrackingRequest() {
        return buildRequest("tracking-server", null);
    }

    /**
     * Appending an empty string converts the int to text, so 5 becomes "5".
     */
    public static HttpRequest  openServerRequest(int level){
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("level",level+"");
        return buildRequest("tracking-open-server", param);
    }

    /**
     * data.toString() uses the map's own formatting, so a HashMap holding a=1 gives {a=1}. A null
     * map throws NullPointerException here.
     */
    public static HttpRequest customerEventRequest(String trackingCustomerEvent, Map<String,Object> data){
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("trackingCustomerEvent",trackingCustomerEvent);
        param.put("data",data.toString());
        return buildRequest("tracking-customer-event", param);
    }

    /**
     * Reuses the customer-event path with the event name fixed to netanalysis and the caller's
     * string as data.
     */
    public static HttpRequest netAnalysisRequest(String data){
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("trackingCustomerEvent", "netanalysis");
        param.put("data", data);
        return buildRequest("tracking-customer-event", param);
    }

    public static HttpRequest ipcRequest() {
        return buildRequest("ipc", null);
    }

    /**
     * Shared by the success, failure and logger variants below, which differ only in the event
     * string. The time field is stamped with the current milliseconds.
     */
    public static HttpRequest tradeTrackingRequest(String tradeId, String event, String data, String storeName) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("storeName", storeName);
        param.put("tradeId", tradeId);
        param.put("trackingCustomerEvent", event);
        param.put("data", data);
        param.put("time", String.valueOf(System.currentTimeMillis()));
        return buildRequest("trade-tracking", param);
    }

    /**
     * Fixes the event to success. tradeFailureRequest uses fail and tradeLoggerRequest uses
     * logger.
     */
    public static HttpRequest tradeSuccessRequest(String tradeId, String data, String storeName) {
        return tradeTrackingRequest(tradeId, "success", data, storeName);
    }

    public static HttpRequest tradeFailureRequest(String tradeId, String data, String storeName) {
        return tradeTrackingRequest(tradeId, "fail", data, storeName);
    }

    public static HttpRequest tradeLoggerRequest(String tradeId, String data, String storeName) {
        return tradeTrackingRequest(tradeId, "logger", data, storeName);
    }

    public static HttpRequest vipClubRequest(){
        return buildRequest("vip-club", null);
    }
}
