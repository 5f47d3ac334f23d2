/*
 * The presence the app last wrote for the signed-in user (kept in AppPrefs): online, or last seen
 * at a time (offline), so presence is written again only when it changes.
 */
package app.presence;

public final class LastSeenStatus {
    public static final int ONLINE = 1;
    public static final int LAST_SEEN = 2;
    public static final int OFFLINE = LAST_SEEN;

    private LastSeenStatus() {
    }
}
