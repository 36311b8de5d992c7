/*
 * Bridges Dart calls on the huawei_oss_sdk method channel to a single OBSManager, which it creates
 * on attach and disposes on detach. The initSDK and uploadFile arguments arrive as Maps, and their
 * entries become OBSInitParams and OBSUploadFile. An upload's final URL or error answers that
 * call's Result, while its progress goes out on the separate progress event channel. The event
 * sink is shared by all uploads and is set only while Dart listens, so progress sent without a
 * listener is dropped. Each event names its objectKey so Dart can tell concurrent uploads apart.
 */
package com.quarotra.hw_oss.huawei_oss_sdk

import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.quarotra.hw_oss.huawei_oss_sdk.model.OBSInitParams
import com.quarotra.hw_oss.huawei_oss_sdk.model.OBSUploadFile
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class HuaweiOssSdkPlugin : FlutterPlugin, MethodChannel.MethodCallHandler,
    EventChannel.StreamHandler {
    private lateinit var channel: MethodChannel
    private var eventChannel: EventChannel? = null
    val tag: String = "huawei_oss_sdk"
    val mainChannelName: String = "huawei_oss_sdk"

    private var eventSink: EventChannel.EventSink? = null

    private lateinit var obsManager: OBSManager

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel =
            MethodChannel(flutterPluginBinding.binaryMessenger, mainChannelName)
        channel.setMethodCallHandler(this)
        eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, "$mainChannelName/progress")
        eventChannel?.setStreamHandler(this);
        obsManager = OBSManager()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getPlatformVersion" -> onGetVersion(result)
            "initSDK" -> onInitSDK(result, call.arguments)
            "uploadFile" -> onUploadFile(result, call.arguments)
            else -> result.notImplemented()
        }
    }

    /**
     * Non-Map arguments answer false rather than an error. A missing accessKey, secretKey or
     * endPoint makes initSDK throw IllegalArgumentException, which becomes error code "-1" with a
     * message naming the missing field.
     */
    private fun onInitSDK(result: MethodChannel.Result, arguments: Any?) {
        if (arguments == null || arguments !is Map<*, *>) {
            result.success(false)
            return
        }

        val initParams = OBSInitParams(
            arguments["accessKey"]?.toString(),
            arguments["secretKey"]?.toString(),
            arguments["endPoint"]?.toString()
        )
        try {
            obsManager.initSDK(initParams)
            result.success(true)
        } catch (e: IllegalArgumentException) {
            result.error("-1", e.message, e.stackTraceToString())
        }
    }

    private fun onUploadFile(result: MethodChannel.Result, arguments: Any?) {
        if (arguments == null || arguments !is Map<*, *>) {
            result.error("-1", "参数错误", "参数类型必须为Map对象")
            return
        }
        val uploadFile = OBSUploadFile(
            arguments["bucketName"]?.toString(),
            arguments["objectKey"]?.toString(),
            arguments["filePath"]?.toString()
        )

        // These callbacks are invoked on the main thread, either directly from upload or through
        // OBSManager's handler. The progress callback may fire many times. The result callback
        // ends the call: a non-empty url answers success, otherwise an error's code and message
        // are sent.
        val wrapperResultData = OBSWrapperResultData(
            { progress, totalBytes ->
                Log.i(tag, "文件传输进度: $progress/$totalBytes")
                // For 300 of 1000 bytes sent, this emits objectKey, sendSize 300 and totalSize
                // 1000.
                val map = mapOf(
                    "objectKey" to arguments["objectKey"],
                    "sendSize" to progress,
                    "totalSize" to totalBytes,
                )
                eventSink?.success(map)
            },
            { url, error ->
                Log.i(tag, "url=${url}; error=${error}")
                if (!TextUtils.isEmpty(url)) {
                    result.success(url)
                } else if(error != null){
                    try {
                        // The try guards against the result having been answered already.
                        result.error(error.code.toString(), error.msg, "")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        )

        obsManager.upload(uploadFile, wrapperResultData)
    }

    /**
     * dispose closes the client and drops pending handler messages, so results of uploads still
     * running are no longer delivered.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        obsManager.dispose()
    }

    private fun onGetVersion(result: MethodChannel.Result) {
        result.success("Android ${Build.VERSION.RELEASE}")
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }
}
