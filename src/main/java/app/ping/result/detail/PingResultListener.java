/*
 * Callback that delivers a finished ping result together with its overall command status.
 */
package app.ping.result.detail;

import app.ping.model.CommandStatus;

public interface PingResultListener {

    void onPingResult(PingResult pingResult, CommandStatus status);

}
