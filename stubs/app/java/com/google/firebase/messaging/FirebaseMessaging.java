// Stand-in for Firebase Cloud Messaging: keeps the set of subscribed topics in the app's data.
// No push server is here, so no message ever arrives.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final String PREFS = "firebase_messaging";
    private static final String KEY_TOPICS = "topics";
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Finishes at once and only records the topic locally; the real call registers it with the FCM
     * server.
     */
    public Task<Void> subscribeToTopic(String topic) {
        Set<String> topics = getTopics();
        topics.add(topic);
        prefs().edit().putStringSet(KEY_TOPICS, topics).apply();
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        Set<String> topics = getTopics();
        topics.remove(topic);
        prefs().edit().putStringSet(KEY_TOPICS, topics).apply();
        return Tasks.forResult(null);
    }

    /**
     * Not part of the real FirebaseMessaging API.
     */
    public Set<String> getTopics() {
        return new HashSet<>(prefs().getStringSet(KEY_TOPICS, new HashSet<String>()));
    }

    private SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences(PREFS, android.content.Context.MODE_PRIVATE);
    }
}
