package app.sdk.core.util;

import sdk.network.RequestFactory;

public class UserTracker {

    public static final UserTracker instance = new UserTracker();

    public static UserTracker getInstance() {
        return instance;
    }

    /**
     * Tells the server the user is online.
     */
    public void trackLogin() {
        RequestFactory.onlineRequest().start();
    }
}
