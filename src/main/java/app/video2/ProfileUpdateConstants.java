/*
 * Shared int states and the preference key of the profile and follow state. TYPE_NONE is the
 * unknown state (and the preference default); TYPE_PRIMARY / TYPE_SECONDARY mark a followed / not
 * followed user row; MODE_SYNC marks a profile that has a user name, MODE_MERGE one that has none
 * yet. USER_PROFILE_UPDATE_EVENT is the key under which the profile state is kept in the
 * "Guddy_boolean" preferences.
 */
package app.video2;

public final class ProfileUpdateConstants {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SECONDARY = 2;
    public static final int MODE_SYNC = 3;
    public static final int MODE_MERGE = 4;
    public static final String USER_PROFILE_UPDATE_EVENT = "user_profile_update_event";

    private ProfileUpdateConstants() {
    }
}
