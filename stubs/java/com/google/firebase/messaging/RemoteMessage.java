// Stand-in for Firebase Cloud Messaging, a push service that is not rebuilt: see FirebaseMessaging.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * This stub keeps only the recipient, message id and data, while Firebase's RemoteMessage also
 * offers the sender, notification, sent time and time-to-live.
 */
public class RemoteMessage {
    private final String to;
    private final String messageId;
    private final Map<String, String> data;

    private RemoteMessage(String to, String messageId, Map<String, String> data) {
        this.to = to;
        this.messageId = messageId;
        this.data = data;
    }

    public String getTo() {
        return to;
    }

    public String getMessageId() {
        return messageId;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {
        private final String to;
        private String messageId;
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
            this.to = to;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, messageId, new HashMap<>(data));
        }
    }
}
