/*
 * Holds the single ImagePicker that the upload code shares.
 */
package app.ui.upload;

import app.ui.upload.picker.ImagePicker;

public class UploadManager {

    public static final ImagePicker picker = new ImagePicker();

    public static ImagePicker getPicker() {
        return picker;
    }
}
