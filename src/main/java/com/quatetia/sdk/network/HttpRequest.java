/*
 * Builds, signs and posts SDK requests to the server. RequestBuilder collects URL-encoded
 * parameters and creates a request. buildSignedParams adds the event name, device info, a
 * timestamp and default ids, sorts the keys, and adds a signature from the native encrypt function
 * computed over the sorted pairs. send posts the resulting JSON string and reports start, success
 * or failure to an optional HttpCallback. Because the class extends Thread, calling start runs
 * send on the request's own thread.
 */
package com.quatetia.sdk.network;

import app.sdk.core.util.AppContext;
import app.sdk.core.util.Logger;
import sdk.network.DeviceInfo;
import sdk.network.HttpCallback;
import sdk.network.HttpClient;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求
 */

public class HttpRequest extends Thread {
    public String url;
    public String event;
    public HashMap<String, String> params;
    public HttpCallback listener;

    public HttpRequest(String url, String event, HashMap<String, String> params) {
        this.url = url;
        this.event = event;
        this.params = params;
    }

    /**
     * Receives parallel arrays in which keys[i] is paired with values[i], in sorted key order; it
     * is implemented in the library loaded by the static block below.
     */
    public static native String encrypt(Context context, String[] keys, String[] values);

    public void setListener(HttpCallback listener) {
        this.listener = listener;
    }
    static {
        // The library is loaded when the class is initialized. If it is missing, loadLibrary
        // throws UnsatisfiedLinkError and the class cannot be initialized.
        System.loadLibrary("quatetia-lib");
    }

    public void onFailure(String err) {

    }

    /**
     * Returns the raw response text on success and null on any caught failure. The listener
     * callbacks run on the calling thread, which is the request's own thread when the request is
     * started with start.
     */
    public String send() {
        if (listener != null) {
            listener.onRequestStart(this);
        }

        // Signing happens before the try block, so an exception thrown while building the
        // parameters is not passed to onRequestFailed.
        String reqParams = buildSignedParams(this.params, this.event);
        try {
            Logger.log(String.format("Sending request %s %s", this.url, toJson(this.params)));

            String result = HttpClient.getInstance().postEncoded(this.url, reqParams);
            Logger.log(String.format("Response for %s\n%s", this.url, result));

            if (listener != null) {
                // A response that is not valid JSON throws here. The listener then gets
                // onRequestFailed and send returns null, even though the post itself completed.
                listener.onRequestSucceeded(this, new JSONObject(result));
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onRequestFailed(this, e);
            }
        }
        return null;
    }

    @Override
    public void run() {
        send();
    }


    public String getEvent() {
        return event;
    }

    public final String toJson(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        for (String key : map.keySet()) {
            try {
                jsonObject.put(key, map.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject.toString();
    }

    /**
     * Works on the caller's map rather than a copy, so a request's own params also gain the
     * entries added here.
     */
    public static String buildSignedParams(HashMap<String, String> params, String event) {
        if (params == null) {
            params = new HashMap<>();
        }

        assert event != null;
        params.put("event", event);
        final HashMap<String, String> deviceInfo = DeviceInfo.collectDeviceInfo();
        // Device info is added after the event name and overwrites any entry with the same key.
        // The time is always set fresh in whole seconds; for example, 1,234,567 ms gives "1234".
        params.putAll(deviceInfo);
        params.put("time", System.currentTimeMillis() / 1000 + "");

        // Each of these ids falls back to its DeviceInfo value only when the caller did not supply
        // that key, so a value the caller supplied always wins.
        if (!params.containsKey("appId")) {
            params.put("appId", DeviceInfo.appId);
        }

        if (!params.containsKey("accountId")) {
            params.put("accountId", DeviceInfo.accountId);
        }

        if (!params.containsKey("serverId")) {
            params.put("serverId", DeviceInfo.serverId);
        }

        if (!params.containsKey("serverName")) {
            params.put("serverName", DeviceInfo.serverName);
        }

        if (!params.containsKey("roleId")) {
            params.put("roleId", DeviceInfo.roleId);
        }

        if (!params.containsKey("roleName")) {
            params.put("roleName", DeviceInfo.roleName);
        }

        // TreeMap orders the keys by natural String order, so the signature always covers the same
        // sequence whatever the HashMap order was; for example, "roleId" comes before "serverId"
        // and "time".
        TreeMap<String, String> sortMap = new TreeMap<>();
        sortMap.putAll(params);

        // A caller-supplied "signature" entry is left out of the arrays, so count is one less.
        // With 12 keys, including signature, the arrays hold 11 entries.
        int count = sortMap.size();
        if (sortMap.containsKey("signature")) {
            count -= 1;
        }

        final String[] keys = new String[count];
        final String[] values = new String[count];

        final JSONObject jsonObject = new JSONObject();

        try {
            int i = 0;
            for (String key : sortMap.keySet()) {
                if ("signature".equalsIgnoreCase(key)) continue;
                final String value = sortMap.get(key);
                jsonObject.put(key, value);

                keys[i] = key;
                values[i] = value;
                i += 1;
            }
            // signature is computed natively over the key-sorted pairs
            jsonObject.put("signature", encrypt(AppContext.getContext(), keys, values).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a JSONException occurs, the partial object is still returned as the request body.
        return jsonObject.toString();
    }

    public static final class RequestBuilder {
        public final String url;
        public final String event;
        public final HashMap<String, String> params;

        public RequestBuilder(String url, String event) {
            this.url = url;
            this.event = event;
            this.params = new HashMap<>();
        }

        public RequestBuilder addParam(String name, String value) {
            if (name == null) {
                throw new NullPointerException("name == null");
            }
            try {
                // Values are URL-encoded as UTF-8 before they are stored, so "a b&c" becomes
                // "a+b%26c" and a null value is stored as an empty string. Adding a name that is
                // already present replaces the earlier value.
                params.put(name, URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return this;
        }


        public HttpRequest build() {
            // The request receives the builder's own map, so parameters added after build also
            // show up in that request.
            return new HttpRequest(url, event, params);
        }

    }
}
