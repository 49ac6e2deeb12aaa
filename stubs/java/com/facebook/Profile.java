// Stand-in for the Facebook SDK (sign-in service): not the real library. The current profile is
// kept in memory; the stand-in's LoginManager sets it on sign-in and clears it on logOut.
package com.facebook;

public final class Profile {
    private static Profile currentProfile;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getName() {
        return name;
    }
}
