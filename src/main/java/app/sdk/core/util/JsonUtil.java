/*
 * Shares one Gson instance for turning objects into JSON text and back. fromJson takes a
 * reflective Type so that generic types can be read.
 */
package app.sdk.core.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {

    public static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Null text gives null.
     */
    public static <T> T fromJson(String text, Type type) {
        // Null text returns null without calling Gson.
        return text == null ? null : gson.<T>fromJson(text, type);
    }
}
