/*
 * Gives a way to run code on the main thread and a shared pool of four background threads.
 * runOnMainThread runs the code at once when already on the main thread and posts it otherwise.
 * The executor methods take their delays in seconds, while postDelayed takes milliseconds.
 */
package app.sdk.core.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The main thread's handler and one background executor.
 */
public class ThreadUtil {

    /**
     * Four threads shared by all callers, including HostPingTask's kill timer and Uploader's
     * requests.
     */
    public static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);

    public static Handler mainHandler() {
        // A new Handler on each call, bound to the main looper, so posts from any thread run on
        // the main thread.
        return new Handler(Looper.getMainLooper());
    }

    public static void post(Runnable runnable) {
        mainHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * Runs at once on the main thread, else posts there.
     */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable finishes before this method returns; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void runDelayed(Runnable runnable, long delaySeconds) {
        // The delay is in seconds, unlike postDelayed, which takes milliseconds.
        executor.schedule(runnable, delaySeconds, TimeUnit.SECONDS);
    }
}
