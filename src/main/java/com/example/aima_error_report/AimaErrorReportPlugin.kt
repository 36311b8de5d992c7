/*
 * Exposes Tencent Bugly crash reporting to Flutter over the "aima_error_report" method channel.
 * onAttachedToEngine has to run first: it creates the channel and keeps the application context
 * that the CrashReport calls need. onMethodCall routes each method name to a private handler,
 * which answers through the Result. initBugly turns the argument map into an AdbBuglyConfig by
 * serialising it to JSON and decoding it again. It then initialises the SDK and applies the
 * optional channel, version and device id.
 */
package com.example.aima_error_report

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.bugly.crashreport.CrashReport

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class AimaErrorReportPlugin: FlutterPlugin, MethodCallHandler {

    private lateinit var channel : MethodChannel

    /**
     * Set in onAttachedToEngine; setUserId and initTencentBugSdk read it, so calling them before
     * attach throws on the uninitialised lateinit.
     */
    private lateinit var appCtx: Context
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "aima_error_report")
        channel.setMethodCallHandler(this)
        appCtx = flutterPluginBinding.applicationContext
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
      // Each branch expects the arguments to be a map or null; any other argument type fails the
      // cast.
      when (call.method) {
          "initBugly" -> initBugly(call.arguments as Map<String, Any>?, result)
          "setUserId" -> setUserId(call.arguments as Map<String, Any>?, result)
          "reportException" -> reportException(call.arguments as Map<String, Any>?, result)
          "testJavaCrash" -> testJavaCrash(call.arguments as Map<String, Any>?, result)
          "testNativeCrash" -> testNativeCrash(call.arguments as Map<String, Any>?, result)

          else -> {
              result.notImplemented()
          }
      }
    }

    private fun testJavaCrash(arguments: Map<String, Any>?,result: Result) {
        CrashReport.testJavaCrash()
    }

    private fun testNativeCrash(arguments: Map<String, Any>?,result: Result) {
        CrashReport.testNativeCrash()
    }

    /**
     * 上报异常
     */
    private fun reportException(arguments: Map<String, Any>?, result: Result) {
        // When the map is null or empty the method answers an error and reports nothing.
        if(arguments.isNullOrEmpty()){
            result.error("-1","参数为空","上报失败")
            return
        }
        arguments.let {
            // Absent keys become null and go to postException as null; extraInfo is expected to
            // hold string values.
            val error = it["error"] as String?
            val stack = it["stack"] as String?
            val threadName = it["threadName"] as String?
            val extraInfo = it["extraInfo"] as Map<String, String>?

            try {
                CrashReport.postException(0, error, stack, threadName, extraInfo)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Reached whether or not postException threw, because the catch only prints the stack
            // trace.
            result.success("reportException success")
        }
    }


    private fun setUserId(arguments: Map<String, Any>?, result: Result) {
        // No map, or a missing or null userId, answers an error; any other value is sent as its
        // toString().
        if(arguments?.get("userId") == null){
            result.error("-1","userId为空","设置失败")
            return

        }
        arguments.let {
            CrashReport.setUserId(appCtx, it["userId"].toString())
            result.success("setUserId success")
        }
    }

    private fun initBugly(arguments: Map<String, Any>?,result: Result) {
        if(arguments.isNullOrEmpty()){
            result.error("-1","appId为空","初始化失败")
            return
        }
        // Round-trips the map through JSON so the config can be built by Gson; keys are expected
        // to match the AdbBuglyConfig property names, such as appId or deviceIdentifier.
        val json = Gson().toJson(arguments)
        // rawType gives the plain AdbBuglyConfig class for the decoder.
        val configType = object : TypeToken<AdbBuglyConfig>(){}.rawType

        val config: AdbBuglyConfig = GsonUtil.toObj(json,configType)
        // A false result means the SDK threw during setup; the error is answered and success is
        // skipped.
        if (!initTencentBugSdk(config)) {
            result.error("-1","SDK初始化异常","初始化失败")
            return
        }
        result.success("initBugly success")
    }   


    // 初始化 TencentBugSDK
    private fun initTencentBugSdk(config: AdbBuglyConfig?): Boolean {
        // A null config skips all setup and still returns true.
        config?.let {
            try {
                // Runs before the setters below; a null channel, version or deviceIdentifier
                // leaves that setting untouched.
                CrashReport.initCrashReport(appCtx, config.appId, config.debugMode)

                // 设置渠道
                config.channel?.let {
                    CrashReport.setAppChannel(appCtx, it)
                }

                // 设置app版本
                config.version?.let {
                    CrashReport.setAppVersion(appCtx, it)
                }

                // 设置设备标识
                config.deviceIdentifier?.let {
                    CrashReport.setDeviceId(appCtx, it)
                }

            } catch (e: Exception) {
                // Any exception during initialisation is logged and makes initBugly answer an
                // error to Flutter.
                Log.e("", "$e")
                return false
            }
        }
        return true
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; appCtx stays set.
        channel.setMethodCallHandler(null)
    }
}
