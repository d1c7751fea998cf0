/*
 * Each method packs its arguments into a map and passes it to DataManager's trackEvent under a
 * fixed event name.
 */
package app.sdk.core.stats;

import app.sdk.DataManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Game resource loading reports, sent as events with the values as given.
 */
public class StatsReporter {

    public static void reportResourceLoading(String tag, String tag2, long remainSize, long totalSize, float speed) {
        Map<String, Object> values = new HashMap<>();
        values.put("tag", tag);
        values.put("tag2", tag2);
        // Sizes are boxed as Long and speed as Float, with no unit conversion.
        values.put("remainSize", remainSize);
        values.put("totalSize", totalSize);
        values.put("speed", speed);
        DataManager.getInstance().trackEvent("gameResourceLoading", values);
    }

    public static void reportResourceLoadError(String error) {
        Map<String, Object> values = new HashMap<>();
        values.put("error", error);
        DataManager.getInstance().trackEvent("gameResourceLoadError", values);
    }
}
