/*
 * Notified with the new token each time the session changes.
 */
package sdk.core.callback;

public interface SessionListener {

    void onSessionChanged(String token);
}
