/*
 * A Task keeps the target url, a form type and a callback. execute runs post on ThreadUtil's
 * executor. post sends one multipart form holding a "type" field and one "file" part per path,
 * then reads the JSON answer. The uploaded url or the failure message is handed to the callback on
 * the main thread.
 */
package app.ui.upload;

import app.sdk.core.util.Logger;
import app.sdk.core.util.ThreadUtil;

import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads files as one multipart/form-data request.
 */
public class Uploader {

    public static final MediaType IMAGE = MediaType.parse("image/*");

    /**
     * One client shared by all uploads.
     */
    public static final OkHttpClient client = new OkHttpClient();

    public interface Callback {
        void onFailure(String message);

        void onSuccess(String url);
    }

    public static Task upload(String url, String type, Callback callback) {
        return new Task(url, type, callback);
    }

    public static class Task {

        public final String url;
        public final String type;
        public final Callback callback;

        public Task(String url, String type, Callback callback) {
            this.url = url;
            this.type = type;
            this.callback = callback;
        }

        public void execute(final String... paths) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    post(paths);
                }
            });
        }

        /**
         * Blocks until the answer arrives, so it must run off the main thread, as execute
         * arranges.
         */
        public void post(String... paths) {
            MultipartBody.Builder body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("type", type);
            for (String path : paths) {
                File file = new File(path);
                // Each file is added under the same field name "file". A file that can't be read
                // makes the call throw, which ends in fail below.
                body.addFormDataPart("file", file.getName(), RequestBody.create(IMAGE, file));
            }
            Request request = new Request.Builder().url(url).post(body.build()).build();

            // Try-with-resources closes the response on every path out of the block.
            try (Response response = client.newCall(request).execute()) {
                // The answer is plain JSON: {"resultCode":200,"data":{"url":"..."}}
                JSONObject json = new JSONObject(response.body().string());
                // A missing resultCode reads as 0, so it fails with the message, or with "" if
                // there is none.
                if (json.optInt("resultCode") != 200) {
                    fail(json.optString("message"));
                    return;
                }
                // A missing data object or url throws a JSONException, whose message reaches fail.
                succeed(json.getJSONObject("data").getString("url"));
            } catch (Exception e) {
                fail(e.getMessage());
            }
        }

        /**
         * succeed and fail both deliver on the main thread, so callbacks may touch views.
         */
        public void succeed(final String uploadedUrl) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(uploadedUrl);
                }
            });
        }

        public void fail(final String message) {
            Logger.log("Upload failed: " + message);
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(message);
                }
            });
        }
    }
}
