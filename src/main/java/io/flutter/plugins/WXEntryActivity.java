/*
 * This activity only forwards creation to its superclass. Its onResp method checks whether a
 * response is a mini-program launch result and, if so, casts it and reads its extMsg string into a
 * local.
 */
package io.flutter.plugins;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

public class WXEntryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onResp(BaseResp resp) {
        int type = resp.getType();
        // The type check guards the cast below, so other response types skip it.
        if(type== ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData =launchMiniProResp.extMsg;
        }

    }
}
