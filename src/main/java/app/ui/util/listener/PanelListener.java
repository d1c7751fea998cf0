package app.ui.util.listener;

/**
 * setCallback attaches the DialogHandler this panel works with.
 */
public interface PanelListener {
    boolean isValid();
    boolean isLoading();
    String getText();
    void reset();
    void onCancel();
    void onShow();
    void onHide();
    boolean isVisible();
    void onFinish();
    void onResult(boolean success, String title, String text);
    void showDialog(String title, String text);
    void showMessage(String categoryId);
    void setCallback(DialogHandler callback);
}
