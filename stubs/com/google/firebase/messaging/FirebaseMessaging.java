/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging, not used here):
 * keeps this device's registration token (made once per process) and topic subscriptions. Topic names follow the real rule ([a-zA-Z0-9-_.~%]{1,900}).
 */
package com.google.firebase.messaging;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseMessaging() {
    }

    @NonNull
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    /** This app instance's registration token. */
    @NonNull
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    @NonNull
    public Task<Void> subscribeToTopic(@NonNull String topic) {
        topics.add(checkTopic(topic));
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> unsubscribeFromTopic(@NonNull String topic) {
        topics.remove(checkTopic(topic));
        return Tasks.forResult(null);
    }

    /** Whether a message sent to the topic reaches this device (read by LocalSendEndpoint). */
    boolean isSubscribed(String topic) {
        return topics.contains(topic.startsWith("/topics/") ? topic.substring(8) : topic);
    }

    private static String checkTopic(String topic) {
        String name = topic.startsWith("/topics/") ? topic.substring(8) : topic;
        if (!name.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}.");
        }
        return name;
    }
}
