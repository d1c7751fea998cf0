/*
 * Actions a login panel can request: provider availability checks, provider and guest logins,
 * email sign-in and sign-up, password reset, and registering a DialogHandler.
 */
package app.ui.util.listener;

public interface PanelListener {
    boolean hasNaverLogin();
    boolean hasGoogleLogin();
    String getLastEmail();
    void loginWithGoogle();
    void loginAsGuest();
    void loginWithFacebook();
    void loginWithNaver();
    boolean hasFacebookLogin();
    void loginWithLastUser();
    void signUp(boolean upgrade, String email, String password);
    void signIn(String email, String password);
    void resetPassword(String email);
    void setCallback(DialogHandler callback);
}
