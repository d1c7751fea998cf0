package com.quatetia.sdk.interf;

import com.quatetia.sdk.SdkUser;

/**
 * Receives the signed-in user and the logout.
 */
public interface AccountListener {

    void didLoginSuccess(SdkUser user);

    void didLogout();
}
