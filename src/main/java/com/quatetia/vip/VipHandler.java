/*
 * Registers, when the class is first loaded, a lifecycle listener with the SDK manager that shows
 * the floating menu. The listener's start() does nothing. On stop() it moves to the main thread,
 * takes the current activity and, if there is one, shows the floating menu on it and attaches it
 * there.
 */
package com.quatetia.vip;

import app.sdk.core.util.AppContext;
import app.sdk.core.util.ThreadUtil;
import app.ui.menu.FloatingMenu;
import sdk.core.SdkManager;
import sdk.core.callback.Lifecycle;

import android.app.Activity;

/**
 * Loading this class registers the VIP menu: after a login it floats on the current activity.
 */
public class VipHandler {
    static {
        SdkManager.getInstance().addLifecycleListener(new Lifecycle() {
            @Override
            public void start() {
            }

            @Override
            public void stop() {
                // The menu touches views, so the work is posted to the main thread instead of
                // running on the thread that called stop().
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = AppContext.getActivity();
                        // With no current activity nothing is shown, and no later retry is
                        // scheduled here.
                        if (activity != null) {
                            FloatingMenu.getInstance().show(activity);
                            FloatingMenu.getInstance().attachTo(activity);
                        }
                    }
                });
            }
        });
    }
}
