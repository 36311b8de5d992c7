// Stand-in for the Flutter embedding (host): the Application base class that a Flutter app extends.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
