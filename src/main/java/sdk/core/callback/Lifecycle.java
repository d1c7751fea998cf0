/*
 * Start and stop hooks that SdkManager calls on each registered listener.
 */
package sdk.core.callback;

public interface Lifecycle {

    void start();

    void stop();
}
