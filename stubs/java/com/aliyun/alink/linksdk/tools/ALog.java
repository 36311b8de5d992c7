// Stands in for Aliyun IoT LinkKit's ALog (not served): writes to android.util.Log.
package com.aliyun.alink.linksdk.tools;

import android.util.Log;

public class ALog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
