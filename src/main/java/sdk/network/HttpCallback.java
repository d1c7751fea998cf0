/*
 * Receives notice when an HTTP request starts, fails with an exception, or succeeds with JSON.
 */
package sdk.network;

import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

public interface HttpCallback {

    void onRequestStart(HttpRequest req);

    void onRequestFailed(HttpRequest req, Exception e);

    void onRequestSucceeded(HttpRequest req, JSONObject resp);
}
