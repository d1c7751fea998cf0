/*
 * Callbacks for loading state, toast messages, login and password-reset outcomes, and posting
 * runnables.
 */
package app.ui.util.listener;

public interface DialogHandler {

    void showLoading();
    void passwordResetSent();
    void post(Runnable runnable);
    void showToast(String message);
    void loginSucceeded(String name);
    void hideLoading();
}
