/*
 * Holds one ping result's TTL, delay and packet loss on top of the inherited target IP and
 * timestamp, and combines them with a NetworkState into a JSON report string.
 */
package app.net.ping;

import app.network.NetworkState;
import org.json.JSONObject;

public class PingDataBean extends PingRecord {
    public int ttl;  // ttl
    public int delay;  // 延迟
    public int packetLoss;  // 丢包率

    //设置延迟
    public void setDelay(int delay) {
        this.delay = delay;
    }
    //设置丢包率
    public void setPacketLoss(int packetLoss) {
        this.packetLoss = packetLoss;
    }
    //设置ttl
    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    @Override
    public String toString() {
        return "PingDataBean{" +
                "TTL=" + ttl +
                ", delay=" + delay +
                ", loss=" + packetLoss +
                ", dst_ip='" + targetIp + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }

    /**
     * Adds the network status value, signal strength, roaming and metered values from networkState
     * to the measurement; any exception, such as a null networkState, prints the stack trace and
     * returns null.
     */
    public String buildReport(NetworkState networkState, String sourceIp) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("sourceIp", sourceIp);
            jObj.put("targetIp", targetIp);
            jObj.put("averageDelay", delay);
            jObj.put("packageLossRate", packetLoss);
            jObj.put("netStatus", networkState.getNetStatus().getValue());
            jObj.put("signalStrength", networkState.getSignalStrength());
            jObj.put("ttl", ttl);
            // Roaming is written as 1 or 0, not as a JSON boolean.
            jObj.put("roaming", networkState.getSysNetInfo().isRoaming() ? 1 : 0);
            jObj.put("metered", networkState.getMetered());
            return jObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
