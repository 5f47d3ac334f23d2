/*
 * Stand-in for durdinapps.rxfirebase2.RxFirebaseChildEvent (RxFirebase 2, not served here): one child
 * event of a query, as emitted by RxFirebaseDatabase.observeChildEvent.
 */
package durdinapps.rxfirebase2;

import androidx.annotation.NonNull;

/**
 * Only holds the four values it is built with; the three-argument constructor leaves
 * previousChildName null.
 */
public class RxFirebaseChildEvent<T> {

    public enum EventType { ADDED, CHANGED, REMOVED, MOVED }

    private final String key;
    private final T value;
    private final String previousChildName;
    private final EventType eventType;

    public RxFirebaseChildEvent(@NonNull String key, @NonNull T value, String previousChildName, @NonNull EventType eventType) {
        this.key = key;
        this.value = value;
        this.previousChildName = previousChildName;
        this.eventType = eventType;
    }

    public RxFirebaseChildEvent(@NonNull String key, @NonNull T value, @NonNull EventType eventType) {
        this(key, value, null, eventType);
    }

    @NonNull
    public String getKey() {
        return key;
    }

    @NonNull
    public T getValue() {
        return value;
    }

    public String getPreviousChildName() {
        return previousChildName;
    }

    @NonNull
    public EventType getEventType() {
        return eventType;
    }
}
