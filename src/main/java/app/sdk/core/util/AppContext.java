/*
 * Keeps the Application and a list of live activities ordered by their most recent create, start
 * or resume. setApplication registers lifecycle callbacks that move an activity to the end of the
 * list on those events and drop it when it is destroyed, so the last element is the current
 * activity. Every access to the list is synchronized on the list itself, because the callbacks and
 * the getters may run on different threads. getContext falls back to the application when no
 * activity is alive.
 */
package app.sdk.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the application and follows its activities, so the SDK can reach the one in front.
 */
public class AppContext {

    public static Application application;

    /**
     * Live activities, the one last started or resumed at the end.
     */
    public static final List<Activity> activities = new ArrayList<>();

    public static void setApplication(Application app) {
        // Passing the same application again returns here, so its callbacks are registered only
        // once.
        if (application == app) {
            return;
        }
        application = app;
        // A different application starts with an empty list.
        synchronized (activities) {
            activities.clear();
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                bringToFront(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                bringToFront(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                bringToFront(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activities) {
                    activities.remove(activity);
                }
            }
        });
    }

    /**
     * Removing before adding keeps each activity in the list once and moves it to the end. For
     * example, [A, B] with A resumed becomes [B, A]; an activity that is not yet listed is simply
     * appended.
     */
    public static void bringToFront(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
            activities.add(activity);
        }
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getApplicationContext() {
        // Returns null before setApplication has run.
        return application == null ? null : application.getApplicationContext();
    }

    /**
     * The current activity, or null when none is alive.
     */
    public static Activity getActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    /**
     * The current activity, else the application.
     */
    public static Context getContext() {
        Activity activity = getActivity();
        // Returns null when there is neither an activity nor an application.
        return activity != null ? activity : application;
    }
}
