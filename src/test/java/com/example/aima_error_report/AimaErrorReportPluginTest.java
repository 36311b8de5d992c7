/*
 * Checks the crash-report plugin against the CrashReport SDK it configures. Before each test the
 * host is started and initBugly is called with app id, channel, version, device id and debug mode,
 * which must answer "initBugly success". Tests then read the same values back from CrashReport,
 * set a user id, post a Dart error, force a Java crash and call an unknown method.
 */
package com.example.aima_error_report;

import com.tencent.bugly.crashreport.CrashReport;

import host.DartSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AimaErrorReportPluginTest {
    private static final String CHANNEL = "aima_error_report";
    private DartSide side;

    @Before
    public void start() {
        side = DartSide.start();
        Object config = DartSide.json("{\"appId\":\"a1b2c3\",\"channel\":\"store\",\"version\":\"2.0.1\","
                + "\"deviceIdentifier\":\"device-7\",\"debugMode\":true}");
        assertEquals("initBugly success", side.call(CHANNEL, "initBugly", config).value);
    }

    @Test
    public void initBuglyConfiguresTheSdk() {
        // Each getter returns what initBugly passed in, so every config field reaches the SDK.
        assertEquals("a1b2c3", CrashReport.getAppID());
        assertEquals("store", CrashReport.getAppChannel());
        assertEquals("2.0.1", CrashReport.getAppVer());
        assertEquals("device-7", CrashReport.getDeviceID(side.app));
    }

    @Test
    public void initBuglyWithoutConfigIsAnError() {
        DartSide.Reply reply = side.call(CHANNEL, "initBugly", DartSide.json("{}"));
        // An empty config map is rejected with error code "-1" and not a success string.
        assertEquals("-1", reply.code);
    }

    @Test
    public void userIdReachesTheSdk() {
        assertEquals("setUserId success", side.call(CHANNEL, "setUserId", DartSide.json("{\"userId\":42}")).value);
        // The numeric user id 42 is stored by the SDK as the string "42".
        assertEquals("42", CrashReport.getUserId());
    }

    @Test
    public void exceptionIsPostedToTheSdk() {
        Map<?, ?> error = (Map<?, ?>) DartSide.json("{\"error\":\"StateError\",\"stack\":\"#0 main\",\"threadName\":\"ui\"}");
        assertEquals("reportException success", side.call(CHANNEL, "reportException", error).value);
        // The report is handed to the SDK asynchronously, so the test polls the "CrashReport" log
        // tag for up to five seconds for a line naming ExtraCrashManager with "type: 0".
        assertTrue(side.waitFor(() -> ShadowLog.getLogsForTag("CrashReport").stream()
                .anyMatch(l -> l.msg.contains("ExtraCrashManager") && l.msg.contains("type: 0")), 5000));
    }

    @Test
    public void testJavaCrashCrashesThroughTheSdk() {
        DartSide.Reply reply = side.call(CHANNEL, "testJavaCrash", null);
        // The deliberate crash comes back to Dart as an error reply whose message starts with the
        // SDK's test crash text.
        assertEquals("error", reply.kind);
        assertTrue(reply.message.startsWith("This Crash create for Test!"));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertEquals("notImplemented", side.call(CHANNEL, "uploadLogs", null).kind);
    }
}
