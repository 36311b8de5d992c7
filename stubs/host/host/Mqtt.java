// Stands in for the Aliyun IoT MQTT service: Debian's mosquitto on loopback, and another MQTT client (Paho).
// Directive: "@mqtt" starts the broker (or uses one already answering at the setting aliyun.mqtt.broker /
// ALIYUN_MQTT_BROKER) and points the setting at it (${mqtt} is its address); "@mqtt publish TOPIC TEXT" publishes
// TEXT with QoS 1 from another client; "@mqtt expect TOPIC" subscribes another client and prints what arrives;
// "@mqtt none" points the setting at a free port where no broker answers.
package host;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Mqtt {
    public static final String KEY = "aliyun.mqtt.broker";

    public static void run(DartSide side, String args) throws Exception {
        String[] a = args.trim().split("\\s+", 3);
        side.vars.put("mqtt", start());
        if (a[0].equals("publish")) publish(a[1], a.length > 2 ? a[2] : "");
        else if (a[0].equals("expect")) expect(a[1]);
        else if (a[0].equals("none")) System.setProperty(KEY, "tcp://127.0.0.1:" + freePort());
    }

    /** Gives the broker's address, starting mosquitto on a free loopback port (stopped at JVM exit) if none answers. */
    public static synchronized String start() throws Exception {
        String url = System.getProperty(KEY, System.getenv("ALIYUN_MQTT_BROKER"));
        if (url == null || !answers(url)) {
            url = "tcp://127.0.0.1:" + freePort();
            File conf = File.createTempFile("mosquitto", ".conf");
            conf.deleteOnExit();
            // The broker lets in any client without a login and over plain TCP, unlike the Aliyun
            // IoT service, which admits only devices that sign in with their credentials.
            Files.write(conf.toPath(), ("listener " + URI.create(url).getPort() + " 127.0.0.1\nallow_anonymous true\n")
                    .getBytes(StandardCharsets.UTF_8));
            String bin = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
            Process broker = new ProcessBuilder(bin, "-c", conf.getPath()).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
            for (int i = 0; i < 100 && !answers(url); i++) Thread.sleep(100);
        }
        System.setProperty(KEY, url);
        return url;
    }

    public static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    private static boolean answers(String url) {
        URI u = URI.create(url);
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(u.getHost(), u.getPort()), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static MqttClient client() throws Exception {
        MqttClient c = new MqttClient(start(), "other" + System.nanoTime(), new MemoryPersistence());
        c.connect();
        return c;
    }

    /** Publishes text to topic with QoS 1 from another client. */
    public static void publish(String topic, String text) throws Exception {
        MqttClient c = client();
        c.publish(topic, text.getBytes(StandardCharsets.UTF_8), 1, false);
        c.disconnect();
        c.close();
    }

    /** Subscribes another client to topic; what arrives is printed and added to the list. */
    public static List<String> expect(String topic) throws Exception {
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        client().subscribe(topic, 1, (t, m) -> {
            String text = new String(m.getPayload(), StandardCharsets.UTF_8);
            System.out.println("mqtt " + t + ": " + text);
            got.add(text);
        });
        return got;
    }
}
