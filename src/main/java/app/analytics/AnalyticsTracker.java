/*
 * Contract for recording screen views and categorized events, then flushing them.
 */
package app.analytics;

public interface AnalyticsTracker {
    void trackScreen(String screenName);
    void trackEvent(String category, String action);
    void flush();
}
