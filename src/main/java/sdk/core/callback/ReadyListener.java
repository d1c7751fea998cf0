/*
 * Single callback that signals the SDK has become ready.
 */
package sdk.core.callback;

public interface ReadyListener {

    void onReady();
}
