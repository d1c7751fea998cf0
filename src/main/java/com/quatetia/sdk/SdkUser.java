/*
 * Holds a signed-in user read from the server's JSON. The constructor uses opt getters, so missing
 * keys become "" or 0 instead of throwing. toJSONString writes the same four keys back out.
 */
package com.quatetia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in user, as the server's login answer gives it.
 */
public class SdkUser {
    public String accountId;
    public String email;
    public String token;
    public int isRegister;

    public SdkUser(JSONObject data) {
        accountId = data.optString("accountId");
        email = data.optString("email");
        token = data.optString("token");
        isRegister = data.optInt("isRegister");
    }

    public String getAccountId() {
        return accountId;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public int getIsRegister() {
        return isRegister;
    }

    /**
     * Uses the constructor's keys, so new SdkUser(new JSONObject(user.toJSONString())) gives back
     * the same values.
     */
    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("accountId", accountId);
            json.put("email", email);
            json.put("token", token);
            json.put("isRegister", isRegister);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
