package app.ui.util.listener;

/**
 * This is the type PanelListener.setCallback accepts.
 */
public interface DialogHandler {

    void onStart();
    void onStop();
    void post(Runnable runnable);
    void showToast(String message);
    void onError(String msg);
    void onComplete();
}
