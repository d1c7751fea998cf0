package app.ping.callback;

import app.network.NetworkState;

public interface PingCallback {
    void onOptions(NetworkState networkState);

    void onMessage(String message );
}
