/*
 * Base ping command that holds a status, which subclasses such as package results set.
 */
package app.ping.model;

public abstract class PingCommand {
    public CommandStatus status;

    public CommandStatus getStatus(){
          return status;
    }

}
