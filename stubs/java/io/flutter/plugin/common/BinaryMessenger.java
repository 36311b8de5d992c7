// Stand-in for the Flutter embedding (host): the messenger between the Dart side and the platform. Messages
// are the objects Flutter's standard codec would give (Map, List, String, Integer, Long, Double, Boolean, byte[]).
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Answers one message. */
    interface BinaryReply {
        void reply(Object reply);
    }

    /** A platform handler for the messages Dart sends on a channel. */
    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    /** Sends a message from the platform to the Dart side. */
    void send(String channel, Object message);

    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
