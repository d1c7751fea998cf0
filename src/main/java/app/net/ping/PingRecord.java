/*
 * Base ping record with the target IP and timestamp, set either directly through the public fields
 * or through the setters.
 */
package app.net.ping;

public class PingRecord {
    public String targetIp;   // 目标ip
    public long timestamp;  // 时间戳

    //设置目标ip
    public void setTargetIp(String targetIp) {
        this.targetIp = targetIp;
    }
    //设置时间戳
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
