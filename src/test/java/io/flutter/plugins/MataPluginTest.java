/*
 * Calls the "MataPlugin" channel for the app channel value, the installed package list, whether
 * package "com.tencent.mm" is present and a mini program launch. Install.run adds a package to the
 * host so the answers can change within a test.
 */
package io.flutter.plugins;

import host.DartSide;
import host.Install;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MataPluginTest {
    private DartSide side;

    @Before
    public void start() {
        side = DartSide.start();
    }

    @Test
    public void umengChannelComesFromTheManifest() {
        // The channel value is read from the app's metadata; this app answers "official".
        assertEquals("official", side.call("MataPlugin", "getUmengChannel", null).value);
    }

    @Test
    public void installedPackagesAreListed() {
        Install.run(side, "com.example.maps");
        List<?> packages = (List<?>) side.call("MataPlugin", "getAllInstallPackages", null).value;
        assertTrue(packages.contains("com.example.maps"));
        // The list includes the installed package and the app's own package.
        assertTrue(packages.contains(side.app.getPackageName()));
    }

    @Test
    public void weChatIsSeenOnceInstalled() {
        // False before the package is installed and true after, so each call checks anew.
        assertEquals(false, side.call("MataPlugin", "getIsinstalledWX", null).value);
        Install.run(side, "com.tencent.mm");
        assertEquals(true, side.call("MataPlugin", "getIsinstalledWX", null).value);
    }

    @Test
    public void miniProgramNeedsBothIdsAndReachesTheSdk() {
        Install.run(side, "com.tencent.mm");
        assertEquals(false, side.call("MataPlugin", "toMiniProgram", DartSide.json("{\"appId\":\"wx01\"}")).value);
        // Without miniProgramId the call answers false and the SDK logs nothing under its tag.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").isEmpty());
        Object reply = side.call("MataPlugin", "toMiniProgram",
                DartSide.json("{\"appId\":\"wx01\",\"miniProgramId\":\"gh_01\"}")).value;
        assertEquals(true, reply);
        // With both ids the request reaches the SDK, which logs a "sendReq" line.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.contains("sendReq")));
    }
}
