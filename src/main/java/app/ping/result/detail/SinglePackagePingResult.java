/*
 * One ping reply record, holding the target address in host, the measured delay, the TTL and a
 * status set through a chaining setter.
 */
package app.ping.result.detail;

import app.ping.model.CommandStatus;
import app.net.diagnosis.ping.result.HostPingCommand;

public class SinglePackagePingResult extends HostPingCommand {

    /**
     * PingResult reads a delay of 0 as no reply, even when the status is successful.
     */
    public float delay=0;

    public int ttl;

    public SinglePackagePingResult(String targetIp){
        super(targetIp);
    }

    public SinglePackagePingResult setStatus(CommandStatus status){
        this.status=status;
        return this;
    }

    @Override
    public String toString() {
        return "SinglePackagePingResult{" +
                "delaiy=" + delay +
                ", TTL=" + ttl +
                ", targetIp='" + host + '\'' +
                ", status=" + status +
                '}';
    }
}
