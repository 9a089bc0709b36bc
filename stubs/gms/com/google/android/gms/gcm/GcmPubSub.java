// Stand-in for Google's GCM service (play-services-gcm), which is not served: keeps each token's
// topic subscriptions on this device.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class GcmPubSub {

    private static final GcmPubSub INSTANCE = new GcmPubSub();
    private final Map<String, Set<String>> topics = new HashMap<>();

    public static GcmPubSub getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Subscriptions live only in this process's memory, unlike the real GcmPubSub, which registers
     * them with the GCM servers.
     */
    public synchronized void subscribe(String token, String topic, Bundle extras) throws IOException {
        if (token == null || token.isEmpty() || !topic.startsWith("/topics/")) {
            throw new IOException("INVALID_PARAMETERS");
        }
        topics.computeIfAbsent(token, t -> new TreeSet<>()).add(topic);
    }

    public synchronized void unsubscribe(String token, String topic) throws IOException {
        if (token == null || token.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        Set<String> set = topics.get(token);
        if (set != null) {
            set.remove(topic);
        }
    }

    /** The topics the token is subscribed to. */
    public synchronized Set<String> getTopics(String token) {
        return new TreeSet<>(topics.getOrDefault(token, new TreeSet<>()));
    }
}
