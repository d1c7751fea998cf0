/*
 * Holds a snapshot of one Android network connection: the platform NetworkInfo, a status derived
 * from it when the object is built, a signal strength set afterwards, an IP string and a metered
 * flag stored as an int.
 */
package app.network;

import android.net.NetworkInfo;

public class NetworkState {
    public NetworkInfo sysNetInfo;
    public NetStatus netStatus;
    public int signalStrength;
    public String currentIp;

    public int getMetered() {
        return metered;
    }

    /**
     * Stored as 1 for metered and 0 otherwise, as the constructor sets it; getMetered returns this
     * int rather than a boolean.
     */
    public int metered;

    public NetworkState(NetworkInfo info, boolean metered) {
        sysNetInfo = info;
        // The status is computed only here, so a later change to sysNetInfo leaves netStatus as it
        // was.
        netStatus = NetStatus.fromNetworkInfo(sysNetInfo);
        this.metered = metered ? 1 : 0;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public NetStatus getNetStatus() {
        return netStatus;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public NetworkInfo getSysNetInfo() {
        return sysNetInfo;
    }

    @Override
    public String toString() {
        return "UCNetworkInfo{" +
                "sysNetInfo=" + sysNetInfo +
                ", netStatus=" + netStatus +
                ", signalStrength=" + signalStrength +
                ", currentIp='" + currentIp + '\'' +
                ", isMetered=" + metered +
                '}';
    }
}
