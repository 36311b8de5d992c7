// Stand-in for the Dart app (host): starts the app under Robolectric (Application, MainActivity and its engine
// with the plugins) and plays the Dart side over the engine's messenger. As the start command
// (mvn -q test -Dtest=DartSide -Dcalls=FILE) it reads FILE, a line each:
//   channel method {json arguments}   a method call; its reply is printed
//   listen channel [{json}]           listens on an event channel; events are printed as they arrive
//   wait MS                           runs the main looper for MS milliseconds
//   @name args                        a directive: host.Name.run(side, args) sets up a stand-in
// ${var} in a line is replaced by a value that a directive put in vars; # starts a comment.
package host;

import android.app.Application;
import android.os.Looper;

import cn.solvatia.sportsmen.MainActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DartSide {
    /** A method call's answer: kind is success, error, notImplemented or none (no reply in time). */
    public static class Reply {
        public volatile String kind = "none";
        public Object value;
        public String code;
        public String message;
        public Object details;

        @Override
        public String toString() {
            switch (kind) {
                case "success": return "success " + toJson(value);
                case "error": return "error " + code + " " + message + " " + toJson(details);
                default: return kind;
            }
        }
    }

    public Application app;
    public MainActivity activity;
    public FlutterEngine engine;
    public final Map<String, String> vars = new ConcurrentHashMap<>();
    private final Map<String, List<Object>> events = new ConcurrentHashMap<>();
    private boolean print;

    /** Starts the app as Android does: the Application, then the launcher activity with its engine. */
    public static DartSide start() {
        DartSide side = new DartSide();
        side.app = RuntimeEnvironment.getApplication();
        side.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        side.engine = side.activity.getFlutterEngine();
        side.engine.getDartExecutor().setDartReceiver((channel, message) -> {
            List<Object> list = side.events.get(channel);
            if (list == null) {
                return;
            }
            Object event = message instanceof List && ((List<?>) message).size() == 1
                    ? ((List<?>) message).get(0) : message;
            list.add(event);
            if (side.print) {
                System.out.println("event " + channel + " " + toJson(event));
            }
        });
        return side;
    }

    public Reply call(String channel, String method, Object args) {
        // A reply slower than 20 seconds is reported as none here, while a Dart invokeMethod would
        // go on waiting for it.
        return call(channel, method, args, 20_000);
    }

    public Reply call(String channel, String method, Object args, long timeoutMs) {
        Reply r = new Reply();
        engine.getDartExecutor().dispatchMessageFromDart(channel, new MethodCall(method, args), reply -> {
            List<?> list = (List<?>) reply;
            if (list == null) {
                r.kind = "notImplemented";
            } else if (list.size() == 1) {
                r.value = list.get(0);
                r.kind = "success";
            } else {
                r.code = (String) list.get(0);
                r.message = (String) list.get(1);
                r.details = list.get(2);
                r.kind = "error";
            }
        });
        waitFor(() -> !"none".equals(r.kind), timeoutMs);
        return r;
    }

    /** Listens on an event channel; its events are added to the returned list as they arrive. */
    public List<Object> listen(String channel, Object args) {
        List<Object> list = events.computeIfAbsent(channel, c -> Collections.synchronizedList(new ArrayList<>()));
        call(channel, "listen", args);
        return list;
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds or the time is out. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void idle(long ms) {
        waitFor(() -> false, ms);
    }

    /** JSON as Flutter's codec delivers it: Map, List, Integer for whole numbers that fit, Long, Double, String. */
    public static Object json(String text) {
        try {
            return fromJson(new JSONTokener(text).nextValue());
        } catch (Exception e) {
            throw new IllegalArgumentException("bad JSON: " + text, e);
        }
    }

    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    public static String toJson(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
    }

    /** The start command: plays the calls file named by -Dcalls. */
    @Test
    public void run() throws Exception {
        String file = System.getProperty("calls");
        if (file == null) {
            throw new IllegalArgumentException("name the calls file: -Dcalls=FILE");
        }
        DartSide side = start();
        side.print = true;
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        System.out.println("app started: " + side.activity.getClass().getName());
        Pattern var = Pattern.compile("\\$\\{([^}]+)}");
        for (String raw : Files.readAllLines(Paths.get(file))) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            Matcher m = var.matcher(line);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement(side.vars.getOrDefault(m.group(1), m.group())));
            }
            line = m.appendTail(sb).toString();
            System.out.println("> " + line);
            String[] parts = line.split("\\s+", 3);
            String rest = parts.length > 2 ? parts[2] : null;
            if (line.startsWith("@")) {
                String name = parts[0].substring(1);
                String args = line.substring(parts[0].length()).trim();
                Class.forName("host." + Character.toUpperCase(name.charAt(0)) + name.substring(1))
                        .getMethod("run", DartSide.class, String.class).invoke(null, side, args);
            } else if (parts[0].equals("wait")) {
                side.idle(Long.parseLong(parts[1]));
            } else if (parts[0].equals("listen")) {
                side.listen(parts[1], rest == null ? null : json(rest));
            } else {
                System.out.println("< " + side.call(parts[0], parts[1], rest == null ? null : json(rest)));
            }
        }
        side.idle(200);
    }
}
