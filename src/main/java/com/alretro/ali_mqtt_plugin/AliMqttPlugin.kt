/*
 * Bridges a Flutter app to the LinkKit MQTT client. Calls on the ali_mqtt_plugin method channel
 * are dispatched by name to setup, subscribe, unsubscribe, publish and destroy, and each one
 * answers its Result with a map holding a status code and a message. Pushed messages travel the
 * other way, through an IConnectNotifyListener that writes them to the ali_mqtt_upload event
 * stream. The listener field is the shared state: onListen creates it, setup registers it again
 * after reinitialising LinkKit, and onCancel, destroy and detach unregister it. Subscribe,
 * unsubscribe and publish act on whatever session the last setup left in the LinkKit singleton.
 */
package com.alretro.ali_mqtt_plugin

import android.content.Context

import com.aliyun.alink.dm.api.DeviceInfo
import com.aliyun.alink.linkkit.api.ILinkKitConnectListener
import com.aliyun.alink.linkkit.api.IoTMqttClientConfig
import com.aliyun.alink.linkkit.api.LinkKit
import com.aliyun.alink.linkkit.api.LinkKitInitParams
import com.aliyun.alink.linksdk.cmp.connect.channel.MqttPublishRequest
import com.aliyun.alink.linksdk.cmp.core.base.AMessage
import com.aliyun.alink.linksdk.cmp.core.base.ARequest
import com.aliyun.alink.linksdk.cmp.core.base.AResponse
import com.aliyun.alink.linksdk.cmp.core.base.ConnectState
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectNotifyListener
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectSendListener
import com.aliyun.alink.linksdk.tools.AError
import com.aliyun.alink.linksdk.tools.ALog

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** AliMqttPlugin */
class AliMqttPlugin: FlutterPlugin, MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  /**
   * Application context taken at attach, passed to LinkKit.init in setup, and cleared on detach.
   */
  var context: Context? = null
  private var pushChannel: EventChannel? = null
  val TAG = "AliMqttPlugin"
  /**
   * Current push listener, null until Flutter first listens on the event channel; kept here so it
   * can be unregistered and registered again across setup calls.
   */
  var listener: IConnectNotifyListener? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    context = flutterPluginBinding.applicationContext
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ali_mqtt_plugin")
    channel.setMethodCallHandler(this)
    pushChannel = EventChannel(flutterPluginBinding.binaryMessenger, "ali_mqtt_upload")
    pushChannel?.setStreamHandler(object : EventChannel.StreamHandler{
      override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        events?.let {
          registerOnNotifyListener(it)
        }
      }

      // This only unregisters the listener and keeps the reference, so a later setup registers
      // this same listener again even when no stream is open.
      override fun onCancel(arguments: Any?) {
        listener?.let { LinkKit.getInstance().unRegisterOnPushListener(it) }
      }
    })
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    // Arguments must be a map for every method, destroy included, because the non-null assertion
    // runs before the method name is checked.
    val map = call.arguments<HashMap<String, Any?>>()!!
    when (call.method) {
      "setup" -> {
        setup(map, result)
      }
      "subscribe" -> {
        subscribe(map, result)
      }
      "unsubscribe" -> {
        unsubscribe(map, result)
      }
      "publish" -> {
        publish(map, result)
      }
      "destroy" -> {
        destroy(result)
      }
      else -> callbackNotSupport(result)
    }
  }

  fun setup(param: HashMap<String, Any?>, result: Result) {
    // Each credential must be present as a String; a missing or differently typed value throws
    // here, before any LinkKit call is made.
    val productKey = param["productKey"] as String
    val deviceName = param["deviceName"] as String
    val deviceSecret = param["deviceSecret"] as String
    val deviceInfo = DeviceInfo()
    deviceInfo.productKey = productKey
    deviceInfo.deviceName = deviceName
    deviceInfo.deviceSecret = deviceSecret
    val initParams = LinkKitInitParams()
    val config = IoTMqttClientConfig()
    config.productKey = productKey
    config.deviceName = deviceName
    config.deviceSecret = deviceSecret
    config.receiveOfflineMsg = false
    initParams.mqttClientConfig = config
    initParams.deviceInfo = deviceInfo
    // Any previous session is torn down first, so a repeated setup reinitialises LinkKit with the
    // new credentials instead of keeping the old connection.
    LinkKit.getInstance().deinit()
    LinkKit.getInstance()
      .init(context, initParams, object : ILinkKitConnectListener {
        override fun onError(aError: AError?) {
          ALog.i(TAG, "onError result=$aError  msg : ${aError?.msg}")
          // SDK errors still go through result.success, carrying status 1 and the SDK message, or
          // a fixed fallback text when the message is null.
          callbackFailed(result, if(aError?.msg != null) aError.msg else "未知错误")
        }

        // The parameter is only logged and never inspected; reaching this callback alone is
        // reported to Flutter as success.
        override fun onInitDone(aError: Any?) {
          ALog.e(TAG, "onInitDone a error = $aError")
          callbackSuccess(result)
          // The push listener exists only if Flutter is already listening on the event channel; it is
          // registered again here, after setup's deinit. A stream opened after init registers its
          // listener in onListen.
          listener?.let {
            LinkKit.getInstance().registerOnPushListener(it)
          }
        }
      })
  }

  fun unsubscribe(params: HashMap<String, Any?>, result: Result) {
    val topic = params["topic"] as String
    val request = com.aliyun.alink.linksdk.cmp.connect.channel.MqttSubscribeRequest()
    request.topic = topic
    // Subscribe and unsubscribe use the same request type; isSubscribe set to false is what marks
    // this one as an unsubscribe.
    request.isSubscribe = false
    LinkKit.getInstance().unsubscribe(request, object : com.aliyun.alink.linksdk.cmp.core.listener.IConnectUnscribeListener {
      override fun onSuccess() {
        ALog.d(TAG, "onSuccess ")
        callbackSuccess(result)
      }

      override fun onFailure(aError: AError) {
        ALog.d(TAG, "onFailure " + aError.code.toString() + aError.msg)
        callbackFailed(result, if(aError.msg != null) aError.msg else "未知错误")
      }
    })
  }

  fun subscribe(params: HashMap<String, Any?>, result: Result) {
    val topic = params["topic"] as String
    val request = com.aliyun.alink.linksdk.cmp.connect.channel.MqttSubscribeRequest()
    request.topic = topic
    request.isSubscribe = true
    // The Result is answered only from these callbacks, so the Dart future stays pending until
    // LinkKit reports success or failure.
    LinkKit.getInstance().subscribe(request, object : com.aliyun.alink.linksdk.cmp.core.listener.IConnectSubscribeListener {
      override fun onSuccess() {
        ALog.d(TAG, "onSuccess ")
        callbackSuccess(result)
      }

      override fun onFailure(aError: AError) {
        ALog.d(TAG, "onFailure " + aError.code.toString() + aError.msg)
        callbackFailed(result, if(aError.msg != null) aError.msg else "未知错误")
      }
    })
  }

  fun destroy(result: Result) {
    try {
      // Runs whether or not setup was ever called; an exception from either call is reported as
      // status 1 and is not propagated.
      LinkKit.getInstance().unRegisterOnPushListener(listener)
      LinkKit.getInstance().deinit()
      callbackSuccess(result)
    } catch (exception: Exception) {
      callbackFailed(result, "destroy exception")
    }
  }

  /**
   * Builds, stores and registers the listener with LinkKit; setup's onInitDone registers it again
   * after its deinit. A second onListen unregisters the stored listener before replacing it.
   */
  fun registerOnNotifyListener(events: EventChannel.EventSink) {
    listener?.let { LinkKit.getInstance().unRegisterOnPushListener(it) }
    // Forwards pushed messages to the Flutter event stream
    listener = object : IConnectNotifyListener {
      override fun onNotify(connectId: String?, topic: String?, aMessage: AMessage?) {
        val data = aMessage?.data
        // Binary payloads are decoded with the platform default charset, other payloads use
        // toString, and a null message yields a null event; for example, the bytes of the text on
        // arrive in Dart as the string on.
        val content = if (data is ByteArray) String(data) else data?.toString()
        events.success(content)
      }

      // Returning true for every connection and topic means no pushed message is filtered out
      // before onNotify.
      override fun shouldHandle(connectId: String?, topic: String?): Boolean {
        return true
      }

      // Connection state changes are not forwarded to Flutter.
      override fun onConnectStateChange(connectId: String?, connectState: ConnectState?) {
      }
    }
    LinkKit.getInstance().registerOnPushListener(listener)
  }

  fun publish(params: HashMap<String, Any?>, result: Result) {
    val topic = params["topic"] as String
    val content = params["content"] as String
    // iQos must arrive as an Int-typed value; any other type makes this cast throw before the
    // request is built.
    val iQos = params["iQos"] as Int
    val request: MqttPublishRequest = MqttPublishRequest()
    request.topic = topic      // 业务Topic,应用可以按照自己的方式命名
    request.qos = iQos               // 0表示at most once，1表示at least once，2表示exactly once。
    // 发送消息
    request.payloadObj = content
    // The content string is sent as given; success is reported as soon as onResponse fires,
    // whatever the response data holds.
    LinkKit.getInstance().publish(request, object : IConnectSendListener {
      override fun onResponse(aRequest: ARequest?, aResponse: AResponse?) {
        ALog.d(TAG, "onResponse " + if (aResponse == null) "" else aResponse.data)
        callbackSuccess(result)
      }

      override fun onFailure(aRequest: ARequest?, aError: AError?) {
        ALog.d(TAG, "onFailure " + if (aError == null) "" else aError.code.toString() + aError.msg)
        callbackFailed(result, if(aError?.msg != null) aError.msg else "未知错误")
      }
    })
  }

  /**
   * Status codes are 0 for success, 1 for failure with a message, and 2 for an unknown method;
   * none of the three helpers uses result.error, so Dart must check the status entry itself.
   */
  fun callbackSuccess(result: Result) {
    val map = LinkedHashMap<String, String>()
    map["status"] = "0"
    map["message"] = "success"
    result.success(map)
  }

  /**
   * msg is placed in the message entry unchanged, so Dart sees either the SDK error text or the
   * caller's fixed string.
   */
  fun callbackFailed(result: Result, msg: String) {
    val map = LinkedHashMap<String, String>()
    map["status"] = "1"
    map["message"] = msg
    result.success(map)
  }

  fun callbackNotSupport(result: Result) {
    val map = LinkedHashMap<String, String>()
    map["status"] = "2"
    map["message"] = "notSupport"
    result.success(map)
  }

  /**
   * The method and event channel handlers are cleared and the push listener is unregistered; any
   * LinkKit session stays as it is.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    context = null
    channel.setMethodCallHandler(null)
    pushChannel?.setStreamHandler(null)
    listener?.let { LinkKit.getInstance().unRegisterOnPushListener(it) }
  }
}
