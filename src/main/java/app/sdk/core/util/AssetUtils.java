/*
 * Reads a whole asset into memory and decodes it as UTF-8. Any failure is logged and gives null
 * instead of an exception.
 */
package app.sdk.core.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetUtils {

    /**
     * The asset's text, or null when it can't be read.
     */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Chunks are collected as raw bytes, so a multi-byte character split across two reads
            // is still decoded correctly at the end.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            // A missing asset lands here too; the log line appears only when Logger's debug flag
            // is on.
            Logger.log("Asset " + name + " not read: " + e.getMessage());
            return null;
        }
    }
}
