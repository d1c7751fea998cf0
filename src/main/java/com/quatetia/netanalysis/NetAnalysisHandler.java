/*
 * Runs a network ping analysis shortly after the SDK lifecycle starts and uploads what it finds.
 * The static block registers the lifecycle listener. On start, a delayed task calls
 * startNetAnalysis. That method checks a preference switch, runs the ping manager and sends each
 * report as its own HTTP request on a new thread.
 */
package com.quatetia.netanalysis;

import app.network.NetworkState;
import app.ping.callback.PingCallback;
import sdk.lib.netanalysis.PingManager;
import app.sdk.core.util.AppContext;
import app.sdk.core.util.Logger;
import app.sdk.core.util.Prefs;
import app.sdk.core.util.ThreadUtil;
import sdk.core.SdkManager;
import sdk.core.callback.Lifecycle;
import sdk.network.HttpCallback;
import sdk.network.RequestFactory;

import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

public class NetAnalysisHandler {

    static {
        SdkManager.getInstance().addLifecycleListener(new Lifecycle() {
            @Override
            public void start() {
                // The analysis is posted with a delay of 10, in ThreadUtil's units, instead of
                // running inside start itself.
                ThreadUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startNetAnalysis();
                    }
                }, 10);
            }

            @Override
            public void stop() {

            }
        });
    }

    public static void startNetAnalysis() {
        // Only the value "0", in any letter case, turns the analysis off. Any other value runs it,
        // and so does null, because equalsIgnoreCase returns false for a null argument.
        if ("0".equalsIgnoreCase(Prefs.getString("isReportNetAnalysis"))) return;
        PingManager.getInstance(AppContext.getContext()).startAnalysis(new PingCallback() {
            @Override
            public void onNetworkState(NetworkState networkState) {
                // Network state changes are only written to the log.
                Logger.log("onNetworkStatusChanged--->" + networkState.toString());
            }

            @Override
            public void onReport(String report) {
                // Each ping report is uploaded as a separate request. A success is only logged,
                // and a failure is dropped.
                HttpRequest request = RequestFactory.netAnalysisRequest(report);
                request.setListener(new HttpCallback() {
                    @Override
                    public void onRequestStart(HttpRequest httpRequest) {
                    }

                    @Override
                    public void onRequestSucceeded(HttpRequest httpRequest, JSONObject jsonObject) {
                        Logger.log("Upload analysis result: " + jsonObject);
                    }

                    @Override
                    public void onRequestFailed(HttpRequest httpRequest, Exception e) {
                    }
                });
                // HttpRequest extends Thread, so start runs send on a new thread and the listener
                // callbacks fire there. A thread can be started only once, which is why each
                // report builds a fresh request.
                request.start();
            }
        });
    }
}
