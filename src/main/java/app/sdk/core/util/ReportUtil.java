/*
 * Holds the application and the tracker type and id it is given. reportEvent and reportRevenue
 * only write to Logger, so they show a null tracker type until reportTrackingInfo has run. toMap
 * builds maps keyed by argument position, ready to pass to reportEvent.
 */
package app.sdk.core.util;

import android.app.Application;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attribution-tracker hook: remembers the tracker the server config names and logs each event.
 */
public class ReportUtil {

    public static Application application;
    public static String trackerType;
    public static String trackerAppId;

    /**
     * The values keyed by their position, in their order.
     */
    public static Map<String, Object> toMap(Object... values) {
        // LinkedHashMap keeps the arguments' order, so toMap("a", 5) gives {"0"="a", "1"=5}.
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < values.length; i++) {
            map.put(String.valueOf(i), values[i]);
        }
        return map;
    }

    public static void init(Application app) {
        application = app;
    }

    public static void reportTrackingInfo(Application app, String trType, String trAppId) {
        application = app;
        trackerType = trType;
        trackerAppId = trAppId;
        // Visible only while Logger's debug flag is on.
        Logger.log("Tracker " + trType + " " + trAppId);
    }

    public static void reportEvent(String name, Map<String, Object> values) {
        Logger.log("Track " + trackerType + " event " + name + " " + values);
    }

    public static void reportRevenue(double amount, String currency) {
        Logger.log("Track " + trackerType + " revenue " + amount + " " + currency);
    }
}
