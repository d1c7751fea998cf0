// Stand-in for the customer-service (kefu) plug-in module: sets itself as the SDK's ActionListener
// when loaded and opens the forum page.
package com.quatetia.kefu;

import app.sdk.core.util.AppContext;
import app.sdk.core.util.Logger;
import app.sdk.core.util.Prefs;
import sdk.core.SdkManager;
import sdk.core.callback.ActionListener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class FeedbackHandler {
    static {
        SdkManager.getInstance().mActionListener = new ActionListener() {
            /**
             * Opens the server config's "forumUrl" in a new task.
             */
            @Override
            public void onAction() {
                String url = Prefs.getString("forumUrl");
                Context context = AppContext.getContext();
                if (TextUtils.isEmpty(url) || context == null) {
                    Logger.log("forumUrl or context is not set");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
    }
}
