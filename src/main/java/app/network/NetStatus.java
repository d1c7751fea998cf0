package app.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network a report is sent over, by its value in the report.
 */
public enum NetStatus {
    NONE(0),
    WIFI(1),
    MOBILE(2),
    OTHER(3);

    public final int value;

    NetStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static NetStatus fromNetworkInfo(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return WIFI;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? MOBILE : OTHER;
    }
}
