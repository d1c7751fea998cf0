// Stand-in for the Facebook SDK's Profile: as there, a login does not set the current profile.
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
     * The real SDK answers through a Graph request, later; there is no Graph API here, so the
     * profile stays as it is.
     */
    public static void fetchProfileForCurrentAccessToken() {
    }
}
