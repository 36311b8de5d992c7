// Stand-in for the Rammus push plugin (Aliyun mobile push): the push service can't be had here, so
// initPushService only logs that it was asked for, and the plugin attaches without channels.
package com.jarvanmo.rammus;

import android.app.Application;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class RammusPlugin implements FlutterPlugin {
    public static void initPushService(Application application) {
        Log.i("RammusPlugin", "push service initialised for " + application.getPackageName());
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }
}
