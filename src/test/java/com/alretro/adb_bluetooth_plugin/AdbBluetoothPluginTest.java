/*
 * Drives the adb_bluetooth_plugin method channel from a simulated Dart side against simulated
 * vehicles of generations 1 to 3. It checks replies, error codes and the status events uploaded on
 * adb_bluetooth_upload. Each test starts a DartSide and listens before any call, so no early event
 * is lost. connect starts a Vehicle and then calls initBluetooth with the shared KEY. statuses
 * drains the event list, so later checks see only events that arrived after the last drain.
 * Vehicle fields such as state, settings, sensing and shared show what the vehicle received.
 */
package com.alretro.adb_bluetooth_plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alretro.adb_bluetooth_plugin.bridge.ErrorStatus;

import host.DartSide;
import host.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class AdbBluetoothPluginTest {
    /**
     * KEY goes both to each Vehicle and to initBluetooth; passing any other key, as
     * initBluetoothFailures does, makes the vehicle refuse the handshake.
     */
    static final String CH = "adb_bluetooth_plugin", KEY = "0123456789ABCDEF-key";
    DartSide side;
    List<Object> events;

    @Before
    public void start() {
        side = DartSide.start();
        events = side.listen("adb_bluetooth_upload", null);
    }

    @After
    public void clear() {
        // Disconnects whatever the test left connected, with a short 500 ms wait since no answer
        // is checked.
        side.call(CH, "clearBLE", DartSide.json("{}"), 500);
    }

    DartSide.Reply call(String method, String json) {
        // A null json becomes an empty object; each call waits up to 2000 ms for the reply.
        return side.call(CH, method, DartSide.json(json == null ? "{}" : json), 2000);
    }

    DartSide.Reply init(int gen, String mac, String key) {
        // Example: gen 2 with mac AA:BB:CC:DD:EE:22 sends bluetoothName ADB2 and type "2", the
        // same name that connect gives the Vehicle.
        DartSide.Reply r = call("initBluetooth", "{\"bluetoothName\":\"ADB" + gen + "\",\"bluetoothMac\":\"" + mac
                + "\",\"bluetoothKey\":\"" + key + "\",\"uuid\":\"u1\",\"type\":\"" + gen + "\"}");
        side.idle(100);
        return r;
    }

    Vehicle connect(int gen, String mac) {
        // The Vehicle must start before initBluetooth; with no vehicle in reach the scan ends in
        // SCAN_FAILED, as initBluetoothFailures shows.
        Vehicle v = Vehicle.start(side.app, gen, mac, "ADB" + gen, KEY);
        assertEquals("success", init(gen, mac, KEY).kind);
        return v;
    }

    /** The BluetoothStatus names sent on adb_bluetooth_upload so far (and forgets them). */
    List<Object> statuses() {
        List<Object> out = new ArrayList<>();
        // Copying and clearing happen under one lock on the list, so a writer that holds the same
        // lock cannot add an event between the copy and the clear.
        synchronized (events) {
            // Only BluetoothStatus events are returned, but the clear drops every event, including
            // data uploads.
            for (Object e : events)
                if ("BluetoothStatus".equals(((Map<?, ?>) e).get("type"))) out.add(((Map<?, ?>) e).get("message"));
            events.clear();
        }
        return out;
    }

    void assertError(ErrorStatus status, DartSide.Reply r) {
        // The status name labels both assertions; for example, BLUETOOTH_DISCONNECT expects kind
        // error and code "1".
        assertEquals(status.name(), "error", r.kind);
        assertEquals(status.name(), status.getCode(), r.code);
    }

    /** The code of isBluetoothEnable's answer. */
    Object enable() {
        // In stateChecksBeforeConnectingAndWithAdapterOff, code "0" means connected, "1" means
        // adapter and location on but not connected, "2" means adapter off and "3" means location
        // off.
        return ((Map<?, ?>) call("isBluetoothEnable", null).value).get("code");
    }

    void gps(boolean on) {
        LocationManager lm = (LocationManager) side.app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched because Utils.isOpenGps counts either one as on; switching
        // only GPS would leave location on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    @Test
    public void initBluetoothConnectsEachGenerationAndQueries() {
        for (int gen = 1; gen <= 3; gen++) {
            // Example: gen 2 uses AA:BB:CC:DD:EE:02, so the three vehicles never share an address.
            Vehicle v = connect(gen, "AA:BB:CC:DD:EE:0" + gen);
            // Index 1 is the state that commandId 2 sets in the next test, so the query reply must
            // report lock 1.
            v.state[1] = 1;
            List<Object> s = statuses();
            // indexOf gives -1 for a missing name, so the second condition makes SCAN required,
            // and a missing CONNECTING fails because -1 is not above SCAN's index.
            assertTrue(gen + ": " + s, s.indexOf("SCAN") < s.indexOf("CONNECTING") && s.indexOf("SCAN") >= 0);
            assertTrue(gen + ": " + s, s.indexOf("CONNECTING") < s.lastIndexOf("CONNECTED"));
            DartSide.Reply r = call("inquireFromTbox", null);
            assertEquals("success", r.kind);
            assertTrue(gen + ": " + r.value, String.valueOf(r.value).contains("\"lock\":1"));
            // events still holds what arrived after statuses() drained it, including the
            // inquireFromTbox upload.
            assertTrue(events.toString(), events.toString().contains("inquireFromTbox"));
            call("clearBLE", null);
        }
    }

    @Test
    public void bluetoothCommandTurnsEachFunctionOnAndOff() {
        // Position i in ids drives v.state[i]: commandId 1 maps to 0, 2 to 1, 3 to 2, 4 to 3 and
        // 16 to 4.
        int[] ids = {1, 2, 3, 4, 16};
        for (int gen = 1; gen <= 3; gen++) {
            Vehicle v = connect(gen, "AA:BB:CC:DD:EE:1" + gen);
            for (int i = 0; i < ids.length; i++) {
                // Each function is turned on, then off, so it ends off; for example, gen 2 with
                // commandId 16 and on=0 expects v.state[4] to be 0.
                for (int on = 1; on >= 0; on--) {
                    DartSide.Reply r = call("bluetoothCommand", "{\"commandId\":" + ids[i] + ",\"commandParameter\":" + on + "}");
                    assertEquals(gen + "/" + ids[i], "success", r.kind);
                    assertEquals(gen + "/" + ids[i], on, v.state[i]);
                }
            }
            call("clearBLE", null);
        }
        // a vehicle that never answers the handshake: without session keys the command fails
        Vehicle.start(side.app, 1, "AA:BB:CC:DD:EE:19", "ADB1", KEY).mute = true;
        // initBluetooth still answers success for a mute vehicle, so that success only means the
        // link is up.
        assertEquals("success", init(1, "AA:BB:CC:DD:EE:19", KEY).kind);
        assertError(ErrorStatus.ERROR, call("bluetoothCommand", "{\"commandId\":2,\"commandParameter\":1}"));
    }

    @Test
    public void settingsAndSharingOnGenerations2And3Only() {
        connect(1, "AA:BB:CC:DD:EE:21");
        for (String m : new String[]{"bluetoothSeetingQuery", "autoSeeting", "autosensing", "usershare", "unshare"})
            assertError(ErrorStatus.INVALID_ACTION, call(m, "{\"commandId\":1,\"commandParameter\":1,\"uuid\":\"f\"}"));
        call("clearBLE", null);
        for (int gen = 2; gen <= 3; gen++) {
            Vehicle v = connect(gen, "AA:BB:CC:DD:EE:2" + gen);
            // 300 does not fit in a byte, yet it comes back as v.settings[1] and as setting1 in
            // the query; here commandId indexes settings directly.
            assertEquals("success", call("autoSeeting", "{\"commandId\":1,\"commandParameter\":300}").kind);
            // commandId 5 is Constant.openautoSensing, so v.sensing[5] records the switch.
            assertEquals("success", call("autosensing", "{\"commandId\":5,\"commandParameter\":1}").kind);
            assertEquals(300, v.settings[1]);
            assertEquals(1, v.sensing[5]);
            DartSide.Reply q = call("bluetoothSeetingQuery", null);
            assertTrue(String.valueOf(q.value), String.valueOf(q.value).contains("\"setting1\":300"));
            assertEquals("success", call("usershare", "{\"uuid\":\"friend\"}").kind);
            assertTrue(v.shared.contains("friend"));
            assertEquals("success", call("unshare", "{\"uuid\":\"friend\"}").kind);
            assertTrue(v.shared.isEmpty());
            // Unsharing a uuid that is no longer shared answers ERROR, code "-1".
            assertError(ErrorStatus.ERROR, call("unshare", "{\"uuid\":\"friend\"}"));
            call("clearBLE", null);
        }
    }

    @Test
    public void initBluetoothFailures() {
        Vehicle.start(side.app, 2, "AA:BB:CC:DD:EE:31", "ADB2", KEY);
        // The body has no mac, key or name, so the call fails with JSON_EXCEPTION, code "4",
        // although a vehicle is in reach.
        assertError(ErrorStatus.JSON_EXCEPTION, call("initBluetooth", "{\"type\":\"2\"}"));
        // a wrong key: the vehicle refuses the handshake and the link is dropped
        init(2, "AA:BB:CC:DD:EE:31", "wrong-key-0123456789");
        List<Object> s = statuses();
        assertEquals(s.toString(), "DISCONNECT", s.get(s.size() - 1));
        // nobody answers: the scan times out
        side.call(CH, "initBluetooth", DartSide.json("{\"bluetoothMac\":\"AA:BB:CC:DD:EE:39\",\"type\":\"2\"}"), 300);
        // Advancing the main looper clock by 11 s is enough for the scan timeout to fire and
        // upload SCAN_FAILED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(statuses().contains("SCAN_FAILED"));
    }

    @Test
    public void initBluetoothAnswersWhenTheLinkFailsOrIsAlreadyUp() {
        // in reach but the link is refused: the call fails, and the next one scans again
        Vehicle v = Vehicle.start(side.app, 2, "AA:BB:CC:DD:EE:61", "ADB2", KEY);
        v.refuse = true;
        DartSide.Reply r = init(2, "AA:BB:CC:DD:EE:61", KEY);
        // r is checked only after the 15 s idle, because its failure answer comes once the refused
        // connect gives up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertError(ErrorStatus.BLUETOOTH_DISCONNECT, r);
        v.refuse = false;
        // After the failure the next initBluetooth scans again and connects.
        assertEquals("success", init(2, "AA:BB:CC:DD:EE:61", KEY).kind);
        // with the link up: the same address answers at once, another address is connected instead
        assertEquals("success", init(2, "AA:BB:CC:DD:EE:61", KEY).kind);
        Vehicle other = connect(2, "AA:BB:CC:DD:EE:62");
        // After connecting to a second address, commands reach only that vehicle, so v.state[1]
        // stays 0.
        assertEquals("success", call("bluetoothCommand", "{\"commandId\":2,\"commandParameter\":1}").kind);
        assertEquals(1, other.state[1]);
        assertEquals(0, v.state[1]);
    }

    @Test
    public void stateChecksBeforeConnectingAndWithAdapterOff() {
        // no BLE: the plugin's own check refuses (BLUETOOTH_NOT_SUPPORT) before the bridge could answer 10
        assertError(ErrorStatus.BLUETOOTH_NOT_SUPPORT, call("isBluetoothEnable", null));
        Vehicle.start(side.app, 2, "AA:BB:CC:DD:EE:41", "ADB2", KEY);
        // An unknown method name answers notImplemented instead of an error code.
        assertEquals("notImplemented", call("noSuchMethod", null).kind);
        gps(false);
        // With location off, requests fail as not connected because no link could be made.
        assertError(ErrorStatus.BLUETOOTH_DISCONNECT, call("inquireFromTbox", null));
        assertError(ErrorStatus.BLUETOOTH_DISCONNECT, call("bluetoothCommand", "{\"commandId\":2,\"commandParameter\":1}"));
        assertEquals("3", enable());
        // bluetoothstate answers success while the adapter is on, whether or not a vehicle is
        // connected.
        assertEquals("success", call("bluetoothstate", null).kind);
        side.call(CH, "openBluetoothSetting", DartSide.json("{}"), 200);
        // With location off, openBluetoothSetting opens the location settings; once location is
        // on, it opens the Bluetooth settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(side.app).getNextStartedActivity().getAction());
        gps(true);
        assertEquals("1", enable());
        side.call(CH, "openBluetoothSetting", DartSide.json("{}"), 200);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(side.app).getNextStartedActivity().getAction());
        connect(2, "AA:BB:CC:DD:EE:41");
        assertEquals("0", enable());
        assertEquals("success", call("bluetoothstate", null).kind);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // isBluetoothEnable's code "2" and BLUETOOTH_DISABLE's error code "2" are the same string,
        // though one comes in a success map and the other as an error.
        assertEquals("2", enable());
        assertError(ErrorStatus.BLUETOOTH_DISABLE, call("inquireFromTbox", null));
        assertError(ErrorStatus.BLUETOOTH_DISABLE, call("bluetoothstate", null));
    }

    @Test
    public void clearBluetoothAndClearBleDisconnect() {
        connect(2, "AA:BB:CC:DD:EE:51");
        // Drains the connect events so the next check sees only what clearBluetooth caused.
        statuses();
        assertEquals("success", call("clearBluetooth", "{\"action\":\"unpair\"}").kind);
        assertTrue(statuses().contains("DISCONNECT"));
        assertError(ErrorStatus.BLUETOOTH_DISCONNECT, call("inquireFromTbox", null));
        // A generation 3 vehicle connects right after clearBluetooth, so clearing leaves the
        // plugin ready to connect again.
        connect(3, "AA:BB:CC:DD:EE:52");
        statuses();
        assertEquals("success", call("clearBLE", null).kind);
        assertTrue(statuses().contains("DISCONNECT"));
        assertError(ErrorStatus.BLUETOOTH_DISCONNECT, call("bluetoothCommand", "{\"commandId\":2,\"commandParameter\":1}"));
    }
}
