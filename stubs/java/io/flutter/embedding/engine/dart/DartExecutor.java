// Stand-in for the Flutter embedding (host): the engine's messenger. The Dart side (host.DartSide in this
// project) delivers its messages with dispatchMessageFromDart and receives the platform's with setDartReceiver.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DartExecutor implements BinaryMessenger {
    /** Where messages that the platform sends to the Dart side arrive. */
    public interface DartReceiver {
        void onMessage(String channel, Object message);
    }

    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private volatile DartReceiver dartReceiver;

    @Override
    public void send(String channel, Object message) {
        DartReceiver receiver = dartReceiver;
        if (receiver != null) {
            receiver.onMessage(channel, message);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public void setDartReceiver(DartReceiver receiver) {
        dartReceiver = receiver;
    }

    /**
     * Hands a message from the Dart side to the channel's handler; with none, the reply is null at once. As in
     * Flutter, a message is answered once: a second reply throws.
     */
    public void dispatchMessageFromDart(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
            return;
        }
        AtomicBoolean done = new AtomicBoolean();
        handler.onMessage(message, answer -> {
            if (done.getAndSet(true)) {
                throw new IllegalStateException("Reply already submitted");
            }
            reply.reply(answer);
        });
    }
}
