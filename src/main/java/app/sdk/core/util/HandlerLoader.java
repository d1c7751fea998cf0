package app.sdk.core.util;

/**
 * Loads a plug-in class by name; its static block registers it. A class the build doesn't hold is
 * skipped.
 */
public class HandlerLoader {

    public static void load(String className) {
        try {
            Class.forName(className, true, HandlerLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            Logger.log("Handler " + className + " not found");
        }
    }
}
