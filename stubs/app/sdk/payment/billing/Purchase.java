// Stand-in for the Google Play billing helper's Purchase.
package app.sdk.payment.billing;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final String token;
    private final String transactionId;

    public Purchase(String orderId, String sku, String token, String transactionId) {
        this.orderId = orderId;
        this.sku = sku;
        this.token = token;
        this.transactionId = transactionId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public String toString() {
        return "Purchase(" + orderId + ", " + sku + ", " + transactionId + ")";
    }
}
