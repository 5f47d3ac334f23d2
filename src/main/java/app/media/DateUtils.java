/*
 * Date and time helpers for list rows and expiry rules: time of day, date, a time-or-date label,
 * relative status time, seconds-or-milliseconds detection, the 24-hour status window and the
 * delete-for-everyone window, and the yyyyMMdd version date the venue search API expects.
 */
package app.media;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** Statuses are shown for 24 hours. */
    private static final long STATUS_LIFETIME = 24 * 60 * 60 * 1000L;
    /** A message can be deleted for everyone within an hour of sending. */
    private static final long DELETE_WINDOW = 60 * 60 * 1000L;
    /** Timestamps from this value up are milliseconds (in seconds it would be past the year 5000). */
    private static final long MIN_MILLIS = 100_000_000_000L;

    public static String formatTime(long timestamp) {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(timestamp));
    }

    public static String formatDate(long timestamp) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(timestamp));
    }

    /** The time of day for today's timestamps, the date for older ones. */
    public static String formatTimestamp(long timestamp) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp);
        Calendar now = Calendar.getInstance();
        boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        return today ? formatTime(timestamp) : formatDate(timestamp);
    }

    /** Same as formatTimestamp(long) for a stored string timestamp; empty when it is not a number. */
    public static String formatTimestamp(String timestamp) {
        if (timestamp == null) return "";
        try {
            return formatTimestamp(Long.parseLong(timestamp.trim()));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public static String format(long timestamp) {
        return formatTimestamp(timestamp);
    }

    /** "5 minutes ago" style text for a status. */
    public static String formatStatusTime(long timestamp) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(timestamp,
                System.currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static boolean isMillis(long timestamp) {
        return timestamp >= MIN_MILLIS;
    }

    /** True when the message is past the delete-for-everyone window at the given server time. */
    public static boolean isExpired(long serverTime, long messageTime) {
        return serverTime - messageTime > DELETE_WINDOW;
    }

    /** Statuses posted before this time have expired. */
    public static long getStatusExpiryTime() {
        return System.currentTimeMillis() - STATUS_LIFETIME;
    }

    public static String currentVersion() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
