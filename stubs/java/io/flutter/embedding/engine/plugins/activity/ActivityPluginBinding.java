// Stand-in for the Flutter embedding (host): what an ActivityAware plugin gets of the activity.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
