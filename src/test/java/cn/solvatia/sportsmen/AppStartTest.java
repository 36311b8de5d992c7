/*
 * Starts the app under Robolectric through DartSide and checks the application class, a startup
 * log from the Rammus plugin and plugin registration. It also checks that WXEntryActivity takes a
 * mini-program response.
 */
package cn.solvatia.sportsmen;

import com.example.aima_error_report.AimaErrorReportPlugin;
import com.jarvanmo.rammus.RammusPlugin;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import host.DartSide;
import io.flutter.plugins.MataPlugin;
import io.flutter.plugins.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsWithPushServiceAndPlugins() {
        DartSide side = DartSide.start();
        assertTrue(side.app instanceof AimaApplication);
        // The first log under the RammusPlugin tag must end with the app's package name.
        assertTrue(ShadowLog.getLogsForTag("RammusPlugin").get(0).msg.endsWith(side.app.getPackageName()));
        // The lookup is by class, so these checks rely on registration into side.engine during
        // start.
        assertNotNull(side.engine.getPlugins().get(RammusPlugin.class));
        assertNotNull(side.engine.getPlugins().get(MataPlugin.class));
        assertNotNull(side.engine.getPlugins().get(AimaErrorReportPlugin.class));
    }

    @Test
    public void wxEntryActivityOpensAndTakesMiniProgramResponse() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "{\"from\":\"mini\"}";
        // The check is that onResp with a JSON extMsg completes and the activity's title is still
        // Sportsmen.
        activity.onResp(resp);
        assertEquals("Sportsmen", activity.getTitle().toString());
    }
}
