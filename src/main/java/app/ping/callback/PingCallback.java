/*
 * Callback that receives network state changes and textual ping reports.
 */
package app.ping.callback;

import app.network.NetworkState;

public interface PingCallback {
    void onNetworkState(NetworkState networkState);

    void onReport(String report );
}
