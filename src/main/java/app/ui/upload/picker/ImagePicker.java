/*
 * Lets the user pick images with the system picker and copies each one into the cache dir. pick
 * adds a headless PickFragment that holds the callback and the limit, then starts a GET_CONTENT
 * intent from it. The fragment's onActivityResult gathers at most amount URIs, copies each into a
 * file, and reports the paths, or onCancel when none were copied. The fragment then removes
 * itself.
 */
package app.ui.upload.picker;

import app.sdk.core.util.Logger;
import app.sdk.core.util.ThreadUtil;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick images with the system picker and copies them into the cache dir.
 */
public class ImagePicker {

    public static final String TAG = "quatetia_image_picker";
    /**
     * onActivityResult ignores any result that does not carry this code.
     */
    public static final int REQUEST_CODE = 4101;

    public interface PickCallback {
        void onCancel();

        void onPicked(String... paths);
    }

    /**
     * May be called from any thread; the picker is started on the main thread.
     */
    public void pick(final Activity activity, final PickCallback callback, final int amount) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PickFragment fragment = new PickFragment();
                fragment.callback = callback;
                fragment.amount = amount;
                FragmentManager manager = activity.getFragmentManager();
                // executePendingTransactions attaches the fragment now, which
                // startActivityForResult needs below. commitAllowingStateLoss lets the add go
                // through even after the activity's state has been saved.
                manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
                manager.executePendingTransactions();

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // An amount of 1 or less asks for a single image.
                if (amount > 1) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                fragment.startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    /**
     * Headless fragment that receives the picker's result.
     */
    public static class PickFragment extends Fragment {

        public PickCallback callback;
        public int amount;

        public PickFragment() {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_CODE) {
                return;
            }

            List<Uri> uris = new ArrayList<>();
            // A cancelled pick or a missing intent leaves uris empty, which ends in onCancel.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    // Extra picks are dropped: with amount 3 and five images chosen, only the
                    // first three are kept.
                    for (int i = 0; i < clipData.getItemCount() && uris.size() < amount; i++) {
                        uris.add(clipData.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null && amount > 0) {
                    uris.add(data.getData());
                }
            }

            List<String> paths = new ArrayList<>();
            for (int i = 0; i < uris.size(); i++) {
                try {
                    // The index keeps file names apart when several copies share the same
                    // millisecond. A failed copy is logged and skipped, and the rest are still
                    // delivered.
                    paths.add(copyToCache(uris.get(i), i));
                } catch (IOException e) {
                    Logger.log("Error copying image " + uris.get(i) + ": " + e.getMessage());
                }
            }

            // onCancel also covers the case where every copy failed.
            if (paths.isEmpty()) {
                callback.onCancel();
            } else {
                callback.onPicked(paths.toArray(new String[0]));
            }
            // Removed only after the callback, so the fragment stays attached while the copies
            // run.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }

        /**
         * Copies the content behind uri into the cache dir and returns the copy's path.
         */
        public String copyToCache(Uri uri, int index) throws IOException {
            ContentResolver resolver = getActivity().getContentResolver();
            // The extension comes from the MIME type, so image/png gives "png"; an unknown type
            // gives a name without an extension.
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            // With timestamp T and index 1 the name is "upload_T_1.png".
            String name = "upload_" + System.currentTimeMillis() + "_" + index
                    + (extension == null ? "" : "." + extension);
            File file = new File(getActivity().getCacheDir(), name);

            InputStream in = resolver.openInputStream(uri);
            // openInputStream can return null, and this turns that into an IOException so the
            // caller skips the image.
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            // The nested finally blocks close the output and then the input, even when a read or
            // write fails.
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return file.getAbsolutePath();
        }
    }
}
