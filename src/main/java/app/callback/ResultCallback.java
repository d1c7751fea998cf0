/*
 * Callback contract reporting a string result, a map result, or a cancellation.
 */
package app.callback;

import java.util.Map;

public interface ResultCallback {
    void onResult(String data);

    void onMapResult(Map<String, String> data);

    void onCancel();
}
