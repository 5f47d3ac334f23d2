/*
 * Tracker of the shorts feed; the feed only creates one and keeps it in a field. Watch time and
 * views are written by the feed itself under views/.
 */
package tracking;

public class ShortsTracker {
}
