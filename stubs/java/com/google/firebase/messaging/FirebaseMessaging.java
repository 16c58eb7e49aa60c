package com.google.firebase.messaging;

/**
 * Stand-in for Firebase Cloud Messaging (the push service is not served here): a topic
 * subscription is accepted and nothing is ever pushed.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
    }
}
