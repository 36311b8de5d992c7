/*
 * Connects Flutter to a PluginBridge through a method channel named adb_bluetooth_plugin and an
 * event channel named adb_bluetooth_upload. Every method call except getPlatformVersion goes to
 * PluginBridge.dispatch with its arguments wrapped in a DataWrapper, and the bridge's success or
 * error callback completes the Flutter result. While Dart listens on the event channel, each
 * status the bridge reports is pushed into the stream. The lateinit fields are set only in
 * onAttachedToEngine, so it must run before any call or detach.
 */
package com.alretro.adb_bluetooth_plugin

import android.app.Application

import com.alretro.adb_bluetooth_plugin.bridge.DataWrapper
import com.alretro.adb_bluetooth_plugin.bridge.PluginBridge

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class AdbBluetoothPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var pluginBridge: PluginBridge


    private lateinit var statusChannel: EventChannel


    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        //方法调用
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "adb_bluetooth_plugin")
        channel.setMethodCallHandler(this)
        this.pluginBridge = PluginBridge()
        // init runs only when the cast yields a non-null Application; otherwise the bridge is
        // created here but init is never called on it.
        val application = flutterPluginBinding.applicationContext as Application?
        if (application != null) {
            pluginBridge.init(application)
        }
        //状态流
        statusChannel =
            EventChannel(flutterPluginBinding.binaryMessenger, "adb_bluetooth_upload")
        statusChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventSink?) {
                if (events != null) {
                    // The listener closes over this subscription's sink, so each new onListen
                    // replaces the previous sink as the target of status updates.
                    pluginBridge.setBleStatusListener { status -> events.success(status) }
                }
            }
            override fun onCancel(arguments: Any?) {
                // An empty listener replaces the old one so statuses stop reaching a sink whose
                // stream has been cancelled.
                pluginBridge.setBleStatusListener { }
            }


        })
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getPlatformVersion") {
            result.success("Android ${android.os.Build.VERSION.RELEASE}")
        } else {
            // A false return means no handler took the method name; otherwise the two lambdas
            // complete the result, and the error details argument is always null.
            if(!pluginBridge.dispatch(
                    call.method,
                    DataWrapper(call.arguments as HashMap<String, Any?>),
                    { data -> result.success(data) },
                    { code, message -> result.error(code, message, null) })
            ){
                try {
                    // An exception thrown by notImplemented is printed and swallowed instead of
                    // propagating out of onMethodCall.
                    result.notImplemented()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }



    /**
     * Detaches the method channel and the event channel's stream handler, and drops the status
     * listener that holds the stream's sink.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        statusChannel.setStreamHandler(null)
        pluginBridge.setBleStatusListener { }
    }
}
