/*
 * Plain stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging), written
 * for this app from its callers. No server is reached: it keeps the set of topics this device is
 * subscribed to. A topic name must match [a-zA-Z0-9-_.~%]{1,900}; a malformed one changes nothing
 * and gives a failed Task (its exception an IllegalArgumentException) instead of throwing. The
 * set changes at once and the returned Task is already complete; its completion listeners run on
 * the main looper.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9\\-_.~%]{1,900}");
    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    /**
     * Throws IllegalStateException until FirebaseApp.initializeApp has run.
     */
    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        if (!isValid(topic)) {
            return invalid(topic);
        }
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        if (!isValid(topic)) {
            return invalid(topic);
        }
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    /**
     * The topics this device is subscribed to, in the order they were added (a copy). Not in the
     * real API: it lets tests read the subscriptions.
     */
    public synchronized Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
    }

    private static boolean isValid(String topic) {
        return topic != null && TOPIC_NAME.matcher(topic).matches();
    }

    private static Task<Void> invalid(String topic) {
        return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic
                + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}"));
    }
}
