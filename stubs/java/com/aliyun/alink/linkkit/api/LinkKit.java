// Stands in for Aliyun IoT LinkKit's LinkKit (not served): the device's MQTT session, done through Eclipse Paho
// against the broker named by the setting aliyun.mqtt.broker (system property) or ALIYUN_MQTT_BROKER
// (environment), tcp://127.0.0.1:1883 when neither is set. Listeners are answered on the main thread.
package com.aliyun.alink.linkkit.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.dm.api.DeviceInfo;
import com.aliyun.alink.linksdk.cmp.connect.channel.MqttPublishRequest;
import com.aliyun.alink.linksdk.cmp.connect.channel.MqttSubscribeRequest;
import com.aliyun.alink.linksdk.cmp.core.base.AMessage;
import com.aliyun.alink.linksdk.cmp.core.base.AResponse;
import com.aliyun.alink.linksdk.cmp.core.base.ConnectState;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectNotifyListener;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectSendListener;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectSubscribeListener;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectUnscribeListener;
import com.aliyun.alink.linksdk.tools.AError;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class LinkKit {
    private static final LinkKit INSTANCE = new LinkKit();
    private final List<IConnectNotifyListener> pushListeners = new CopyOnWriteArrayList<>();
    private MqttAsyncClient client;

    public static LinkKit getInstance() {
        return INSTANCE;
    }

    static String broker() {
        String url = System.getProperty("aliyun.mqtt.broker", System.getenv("ALIYUN_MQTT_BROKER"));
        return url != null && !url.isEmpty() ? url : "tcp://127.0.0.1:1883";
    }

    /** Connects as clientId "productKey.deviceName", user "deviceName&productKey", password deviceSecret. */
    public synchronized void init(Context context, LinkKitInitParams params, ILinkKitConnectListener listener) {
        DeviceInfo device = params.deviceInfo;
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(device.deviceName + "&" + device.productKey);
        // Sends deviceSecret itself as the MQTT password. Aliyun LinkKit instead signs the
        // device's identity with the secret (an HMAC) and sends that signature, so the secret
        // never goes over the wire.
        options.setPassword(device.deviceSecret.toCharArray());
        options.setCleanSession(params.mqttClientConfig == null || !params.mqttClientConfig.receiveOfflineMsg);
        options.setConnectionTimeout(10);
        try {
            MqttAsyncClient mqtt = new MqttAsyncClient(broker(), device.productKey + "." + device.deviceName,
                    new MemoryPersistence());
            mqtt.setCallback(new Pushes(mqtt.getClientId()));
            client = mqtt;
            send(done -> mqtt.connect(options, null, done), token -> listener.onInitDone(null), listener::onError);
        } catch (MqttException | IllegalArgumentException e) {
            post(() -> listener.onError(error(e)));
        }
    }

    /** Disconnects and forgets the session and its push listeners; nothing happens without a session. */
    public synchronized void deinit() {
        pushListeners.clear();
        if (client == null) return;
        try {
            if (client.isConnected()) client.disconnect().waitForCompletion(5000);
        } catch (MqttException ignored) {
        }
        try {
            client.close(true);
        } catch (MqttException ignored) {
        }
        client = null;
    }

    public void subscribe(MqttSubscribeRequest request, IConnectSubscribeListener listener) {
        send(done -> client.subscribe(request.topic, 0, null, done), token -> listener.onSuccess(), listener::onFailure);
    }

    public void unsubscribe(MqttSubscribeRequest request, IConnectUnscribeListener listener) {
        send(done -> client.unsubscribe(request.topic, null, done), token -> listener.onSuccess(), listener::onFailure);
    }

    public void publish(MqttPublishRequest request, IConnectSendListener listener) {
        byte[] payload = request.payloadObj instanceof byte[] ? (byte[]) request.payloadObj
                : String.valueOf(request.payloadObj).getBytes(StandardCharsets.UTF_8);
        send(done -> client.publish(request.topic, payload, request.qos, false, null, done), token -> {
            AResponse response = new AResponse();
            response.data = token.getMessageId();
            listener.onResponse(request, response);
        }, error -> listener.onFailure(request, error));
    }

    public void registerOnPushListener(IConnectNotifyListener listener) {
        pushListeners.add(listener);
    }

    public void unRegisterOnPushListener(IConnectNotifyListener listener) {
        pushListeners.remove(listener);
    }

    private interface Action {
        IMqttToken start(IMqttActionListener done) throws MqttException;
    }

    /** Starts the action and answers on the main thread once the broker acknowledges it (a refused SUBACK fails). */
    private synchronized void send(Action action, Consumer<IMqttToken> success, Consumer<AError> failure) {
        IMqttActionListener done = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                int[] granted = token.getGrantedQos();
                if (granted.length > 0 && granted[0] == 0x80) {
                    onFailure(token, new MqttException(MqttException.REASON_CODE_SUBSCRIBE_FAILED));
                } else {
                    post(() -> success.accept(token));
                }
            }

            @Override
            public void onFailure(IMqttToken token, Throwable e) {
                AError error = error(e);
                post(() -> failure.accept(error));
            }
        };
        try {
            if (client == null) throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
            action.start(done);
        } catch (MqttException | IllegalArgumentException e) {
            done.onFailure(null, e);
        }
    }

    private class Pushes implements MqttCallback {
        private final String connectId;

        Pushes(String connectId) {
            this.connectId = connectId;
        }

        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) {
            AMessage message = new AMessage();
            message.data = mqttMessage.getPayload();
            post(() -> {
                for (IConnectNotifyListener l : pushListeners) {
                    if (l.shouldHandle(connectId, topic)) l.onNotify(connectId, topic, message);
                }
            });
        }

        @Override
        public void connectionLost(Throwable cause) {
            post(() -> {
                for (IConnectNotifyListener l : pushListeners) l.onConnectStateChange(connectId, ConnectState.DISCONNECTED);
            });
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }

    private static AError error(Throwable e) {
        AError error = new AError();
        error.code = e instanceof MqttException ? ((MqttException) e).getReasonCode() : -1;
        error.msg = e.getMessage();
        return error;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
