package com.quatetia.sdk.interf;

/**
 * Receives the outcome of QuatetiaSDK.init, either success or failure.
 */
public interface InitializeListener {
    /**
     * 初始化SDK成功。
     */
    void onInitializeSuccess();

    /**
     * 初始化SDK失败。
     */
    void onInitializeFailure();
}
