// Stand-in for Firebase Analytics, which is not rebuilt here: it keeps the user properties and
// events it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    private final Map<String, String> userProperties = new HashMap<>();
    private final List<Pair<String, Bundle>> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null)
            sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(Pair.create(name, params));
    }

    /** What the stand-in kept: the user properties. */
    public synchronized Map<String, String> getUserProperties() {
        return new HashMap<>(userProperties);
    }

    /** What the stand-in kept: the events, oldest first. */
    public synchronized List<Pair<String, Bundle>> getEvents() {
        return new ArrayList<>(events);
    }
}
