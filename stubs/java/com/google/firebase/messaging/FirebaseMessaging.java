// Stand-in for Firebase Cloud Messaging, a push service that is not rebuilt here. The token is
// made on first request; topics and sent messages are kept. The answer to a sent message, and a
// received message, come only when a test delivers them to the app's FirebaseMessagingService,
// as the messaging host would.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    private String token;
    private final Set<String> topics = new LinkedHashSet<>();
    private final List<RemoteMessage> sent = new ArrayList<>();

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public synchronized Task<String> getToken() {
        if (token == null)
            token = UUID.randomUUID().toString();
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    public synchronized void send(RemoteMessage message) {
        sent.add(message);
    }

    /** What the stand-in kept: the subscribed topics. */
    public synchronized Set<String> getTopics() {
        return new LinkedHashSet<>(topics);
    }

    /** What the stand-in kept: the messages sent upstream. */
    public synchronized List<RemoteMessage> getSentMessages() {
        return new ArrayList<>(sent);
    }
}
