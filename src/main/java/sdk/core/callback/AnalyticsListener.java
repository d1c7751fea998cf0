/*
 * Receives analytics events with attribute maps, and timed events with durations.
 */
package sdk.core.callback;

import java.util.Map;

public interface AnalyticsListener {

    void onEvent(String eventId, Map<String,Object> map);

    void onTimedEvent(double duration, String eventId);
}
