/*
 * A dialog hosting a WebView whose page address comes from a server request rather than being
 * fixed. Construction builds the dialog and WebView, and setupViews sends the request;
 * onRequestStart shows a progress overlay, and a success arriving while the dialog is showing
 * stores data.url and loads it. The page calls back through a JavaScript bridge named java that
 * can close the dialog, open links externally, and pick and upload images, whose resulting url is
 * handed to the page's setUploadPath. Links on the loaded page's host stay inside; others go to an
 * external browser.
 */
package app.ui.menu.panel;

import sdk.network.HttpCallback;
import sdk.network.RequestFactory;
import app.sdk.core.util.DeviceUtil;
import app.sdk.core.util.Logger;
import app.sdk.core.util.Prefs;
import app.ui.util.ResourceUtils;
import app.sdk.core.util.ThreadUtil;
import app.ui.upload.UploadManager;
import app.ui.upload.Uploader;
import app.ui.upload.picker.ImagePicker;
import app.ui.menu.util.DisplayUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

public class WebDialog implements HttpCallback {

    public Dialog dialog;
    public Activity activity;
    public View progressView;
    public View contentView;
    public WebView webView;
    /**
     * Set only from the server response; until then isPageHost rejects every link.
     */
    public String url;
    /**
     * True between showProgress and hideProgress; goBack reads it to decide whether back only
     * hides the overlay.
     */
    public boolean progressShown;

    @Override
    public void onRequestFailed(HttpRequest request, Exception e) {
        // Hides the overlay on the main thread because it animates views; no page is loaded in
        // this case.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }

    public WebDialog(Activity activity) {
        this.activity = activity;
        contentView = activity.getLayoutInflater().inflate(ResourceUtils.getLayoutResId(activity, "quatetia_base_view_web"), null);
        webView = (WebView) contentView.findViewById(ResourceUtils.getIdResId(activity, "webview"));
        dialog = new Dialog(this.activity, ResourceUtils.getStyleResId(activity, "quatetia_dialog_custom_style"));
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        // setupWebView runs first because setupViews sends the request whose success loads a page
        // into the configured WebView.
        setupWebView();
        setupViews();

        Window window = dialog.getWindow();

        if (window != null) {
            // Phones take the full screen; only tablets get an inset window.
            if (!DeviceUtil.isTablet(contentView.getContext())) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(layoutParams);
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                int[] screenSize = DisplayUtil.getScreenSize(contentView.getContext());
                int screenWidth = screenSize[0];
                int screenHeight = screenSize[1];

                // The tablet window is 200 px narrower and 100 px shorter than the screen, e.g.
                // 1920 by 1200 gives 1720 by 1100, with a transparent window background so the 30
                // px rounded outline shows.
                layoutParams.width = screenWidth - 200;
                layoutParams.height = screenHeight - 100;

                dialog.getWindow().setAttributes(layoutParams);

                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                contentView.setClipToOutline(true);

                contentView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        int width = view.getWidth();
                        int height = view.getHeight();

                        outline.setRoundRect(0, 0, width, height, 30);
                    }
                });
            }else{
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(layoutParams);
            }
        }
    }

    /**
     * Bridge methods are called on a WebView background thread, so the dismissal is posted to the
     * main thread.
     */
    @JavascriptInterface
    public void closeVipWindow() {
        Logger.log("JavascriptInterface: closeVipWindow");
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        });
    }

    /**
     * Only URLs URLUtil accepts are opened; NEW_TASK lets the intent start from any context, and
     * startActivity errors such as no app to handle the URL are caught and logged.
     */
    @JavascriptInterface
    public void openBrowser(String url) {
        try {
            Logger.log("Open browser with url: " + url);
            if (!URLUtil.isValidUrl(url)) {
                Logger.log("Not an valid url");
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contentView.getContext().startActivity(intent);
        } catch (Exception e) {
            Logger.log("Error opening browser: " + e.getLocalizedMessage());
        }
    }

    /**
     * Nothing happens if Prefs holds no upload url. amount is passed through to the picker, picked
     * paths go to one Uploader task under the name upload-image, and only a success reaches the
     * page.
     */
    @JavascriptInterface
    public void uploadImages(final int amount) {
        final String uploadUrl = Prefs.getString("uploadUrl");
        if (uploadUrl == null) {
            Logger.log("error upload url is null");
            return;
        }
        UploadManager.getPicker().pick(activity, new ImagePicker.PickCallback() {
            @Override
            public void onCancel() {
                Logger.log("Cancel picking images");
            }

            @Override
            public void onPicked(String... paths) {
                if (paths == null || paths.length < 1) {
                    Logger.log("No image selected");
                    return;
                }

                Uploader.upload(uploadUrl, "upload-image", new Uploader.Callback() {
                    @Override
                    public void onFailure(String message) {
                        Logger.log("Upload image failure");
                    }

                    @Override
                    public void onSuccess(String url) {
                        Logger.log("Upload image success");
                        notifyUploaded(url);
                    }

                }).execute(paths);
            }
        }, amount);
    }

    /**
     * Fades the content in, wires the back button to goBack, hides the top bar and fetches the
     * page address; progressView must be found before sendRequest because the request callbacks
     * show and hide it.
     */
    public final void setupViews() {

        final AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
        alphaAnimation.setDuration(200);
        contentView.startAnimation(alphaAnimation);

        View backButton = contentView.findViewById(ResourceUtils.getIdResId(contentView.getContext(), "btnBack"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        contentView.findViewById(ResourceUtils.getIdResId(contentView.getContext(), "top_bar")).setVisibility(View.GONE);

        progressView = contentView.findViewById(ResourceUtils.getIdResId(contentView.getContext(), "progress_view"));

        sendRequest(RequestFactory.vipClubRequest());
    }

    /**
     * Turns on JavaScript and DOM storage, turns file access off while content access stays on,
     * and ties remote debugging to the app's debuggable flag. Registers this object as window.java
     * for the page's scripts.
     */
    public final void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.addJavascriptInterface(this, "java");
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean debuggable = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            WebView.setWebContentsDebuggingEnabled(debuggable);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isPageHost(url)) {
                    view.loadUrl(url);
                } else {
                    openBrowser(url);
                }
                // Always returns true so the WebView never navigates on its own: in-host links are
                // loaded explicitly and the rest go to openBrowser.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The overlay follows each page load: shown when it starts, hidden when it
                // finishes.
                hideProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });
    }

    public final void loadPage() {
        webView.loadUrl(url);
    }

    /**
     * Accepts a target only if its host matches the loaded url's host, ignoring case, and its
     * scheme is http or https; a same-host link with another scheme, or any target before url is
     * set, goes to openBrowser.
     */
    private boolean isPageHost(String target) {
        if (url == null || target == null) {
            return false;
        }
        String baseHost = Uri.parse(url).getHost();
        Uri uri = Uri.parse(target);
        String scheme = uri.getScheme();
        return baseHost != null && baseHost.equalsIgnoreCase(uri.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    public final void goBack() {
        // While progress is up, back only hides it.
        if (progressShown) {
            hideProgress();
        } else {
            // Walks back through page history first; the dialog closes only when none is left.
            if (webView.canGoBack()) {
                webView.goBack();
            } else if (dialog != null && dialog.isShowing()) {
                dismissDialog();
            }
        }
    }

    public final void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public final void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
        alphaAnimation.setDuration(200);
        progressView.startAnimation(alphaAnimation);
        progressShown = true;
    }


    /**
     * Builds a new dialog on each call; a null activity is ignored.
     */
    public static void show(Activity activity) {
        if (activity == null) {
            return;
        }
        new WebDialog(activity).showDialog();
    }

    public final void sendRequest(HttpRequest request) {

        if (request == null) {
            return;
        }

        // This object receives the start, success and failure callbacks.
        request.setListener(this);
        request.start();
    }

    @Override
    public void onRequestStart(HttpRequest request) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showProgress();
            }
        });
    }

    /**
     * progressShown is cleared at once, while the view becomes GONE only when the 200 ms fade
     * ends.
     */
    public final void hideProgress() {
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        progressView.startAnimation(alphaAnimation);
        progressShown = false;
    }

    @Override
    public void onRequestSucceeded(HttpRequest request, final JSONObject json) {
        // Responses that arrive while the dialog is not showing, whether dismissed or not yet
        // shown, are dropped.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    return;
                }
                String url = data.optString("url");
                // A missing or empty url leaves the dialog without a page.
                if (!TextUtils.isEmpty(url)) {
                    WebDialog.this.url = url;
                    loadPage();
                }
            }
        });
    }

    public final void notifyUploaded(final String path) {
        if (webView != null) {
            // Waits 1 s before calling setUploadPath on the page.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 以 JS 字符串字面量传入，避免路径中的引号破坏脚本
                    webView.loadUrl("javascript:setUploadPath(" + JSONObject.quote(path) + ")");
                }
            }, 1000);
        }
    }

    /**
     * Fades the content to 30% opacity over 100 ms, then dismisses in the animation's end
     * callback.
     */
    public final void dismissDialog() {

        final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
        alphaAnimation.setDuration(100);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        contentView.startAnimation(alphaAnimation);
    }
}
