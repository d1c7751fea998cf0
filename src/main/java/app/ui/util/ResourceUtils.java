/*
 * Looks up resource IDs by name through getIdentifier in the context's own package, for layouts,
 * view ids, strings, styles and drawables. Each lookup returns 0 when the context is null, and
 * getIdentifier also returns 0 when no resource has that name.
 */
package app.ui.util;

import android.content.Context;

public class ResourceUtils {
    public static int getLayoutResId(Context context, String layoutName) {
        if (context == null) return 0;
        return context.getResources().getIdentifier(
            layoutName, "layout", context.getPackageName()
        );
    }

    public static int getIdResId(Context context, String idName) {
        if (context == null) return 0;
        return context.getResources().getIdentifier(
            idName, "id", context.getPackageName()
        );
    }

    public static int getStringResId(Context context, String idName) {
        if (context == null) return 0;
        return context.getResources().getIdentifier(
            idName, "string", context.getPackageName()
        );
    }
    public static int getStyleResId(Context context, String idName) {
        if (context == null) return 0;
        return context.getResources().getIdentifier(
            idName, "style", context.getPackageName()
        );
    }

    public static int getDrawableResId(Context context, String idName) {
        if (context == null) return 0;
        return context.getResources().getIdentifier(
            idName, "drawable", context.getPackageName()
        );
    }

    public static String getString(Context context, String idName) {
        // There is no null guard here: a null context throws NullPointerException, and an unknown
        // name passes id 0, which makes getString throw Resources.NotFoundException.
        return context.getString(getStringResId(context, idName));
    }
}
