/*
 * Marker type for ping work, runnable through the standard Runnable interface.
 */
package app.ping.task;

public interface PingTask extends Runnable {
}
