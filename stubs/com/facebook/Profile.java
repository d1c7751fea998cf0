// Stand-in for the Facebook SDK's Profile: the current profile is set by a successful login.
package com.facebook;

public class Profile {
    private static volatile Profile currentProfile;

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    /**
     * There is no Graph API here; the login result already set the current profile, so there is
     * nothing more to fetch.
     */
    public static void fetchProfileForCurrentAccessToken() {
    }
}
