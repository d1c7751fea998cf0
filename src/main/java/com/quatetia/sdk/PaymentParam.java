/*
 * Carries the data for one payment: product, amount, currency, order, account, server, role, and
 * store results such as token and purchase id. Every field is a public string with a matching
 * getter and setter. toJSON and the JSON constructor convert to and from a flat object that uses
 * the same key names. A round trip is not exact: a null field is left out by toJSON and then read
 * back as an empty string.
 */
package com.quatetia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentParam {
    public String extra;
    public String productId;
    /**
     * The amount is kept as text, so this class does no number parsing or rounding.
     */
    public String amount;
    public String currencyCode;
    public String orderId;
    public String accountId;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String transactionId;
    public String token;
    public String purchaseId;
    public String payload;

    /**
     * Sets only the four purchase inputs. The order, account, server, role and store fields stay
     * null until they are set directly or through a setter.
     */
    public PaymentParam(String productId, String amount, String currencyCode, String extra) {
        this.productId = productId;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.extra = extra;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getExtra() {
        return extra;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayload() {
        return payload;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseId() {
        return purchaseId;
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

    public String getToken() {
        return token;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public JSONObject toJSON() {
        final JSONObject jsonObject = new JSONObject();
        // The keys are fixed strings, and org.json's put removes the key when the value is null.
        // As a result, unset fields do not appear in the output at all.
        try {
            jsonObject.put("productId", productId);
            jsonObject.put("extra", extra);
            jsonObject.put("amount", amount);
            jsonObject.put("currencyCode", currencyCode);
            jsonObject.put("orderId", orderId);
            jsonObject.put("accountId", accountId);
            jsonObject.put("serverId", serverId);
            jsonObject.put("serverName", serverName);
            jsonObject.put("roleId", roleId);
            jsonObject.put("roleName", roleName);
            jsonObject.put("transactionId", transactionId);
            jsonObject.put("token", token);
            jsonObject.put("purchaseId", purchaseId);
            jsonObject.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * optString returns an empty string for a missing key and converts non-string values to text,
     * so every field set here is non-null. For example, {"amount": 9.99} gives an amount of "9.99"
     * and a token of "".
     */
    public PaymentParam(JSONObject jsonObject) {
        this.productId = jsonObject.optString("productId");
        this.extra = jsonObject.optString("extra");
        this.amount = jsonObject.optString("amount");
        this.currencyCode = jsonObject.optString("currencyCode");
        this.orderId = jsonObject.optString("orderId");
        this.accountId = jsonObject.optString("accountId");
        this.serverId = jsonObject.optString("serverId");
        this.serverName = jsonObject.optString("serverName");
        this.roleId = jsonObject.optString("roleId");
        this.roleName = jsonObject.optString("roleName");
        this.transactionId = jsonObject.optString("transactionId");
        this.token = jsonObject.optString("token");
        this.purchaseId = jsonObject.optString("purchaseId");
        this.payload = jsonObject.optString("payload");
    }


}
