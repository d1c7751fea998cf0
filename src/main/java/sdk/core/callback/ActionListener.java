/*
 * Single no-argument callback fired when an action occurs.
 */
package sdk.core.callback;

public interface ActionListener {

    void onAction();
}
