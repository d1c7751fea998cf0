package com.quatetia.sdk.interf;

/**
 * Receives the steps and the outcome of a payment.
 */
public interface PaymentListener {

    void paymentStart(String productId);

    void paymentSuccess(String productId);

    void paymentFailed(String msg);

    void otherPaymentFinish();

    void setupHelperFailed(String msg);
}
