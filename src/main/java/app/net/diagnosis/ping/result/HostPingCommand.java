/*
 * Ping command subtype that carries the target host string it addresses.
 */
package app.net.diagnosis.ping.result;

import app.ping.model.PingCommand;

public class HostPingCommand extends PingCommand {

    public String host;

    public HostPingCommand(String host){
        this.host=host;
    }


}
