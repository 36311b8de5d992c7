/*
 * Bridges a Flutter "aima_image_picker" channel to the image picker and camera driven by
 * ImagePickerMgr. getPlatformVersion is answered inline, and every other method goes through
 * handleNativeAction. The picker and camera need an Activity, which the ActivityAware callbacks
 * keep in mActivity. Their results come back through OnResultCallbackListener and are answered as
 * a map of the page key and the file paths that getRealPath resolves. deleteImage and dispose
 * reach the same ImagePickerMgr state by that key, so callers pass back the key an earlier reply
 * returned.
 */
package com.example.aima_image_picker

import android.app.Activity
import android.os.Build

import com.example.aima_image_picker.tools.UriUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class AimaImagePickerPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {



  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  /**
   * Null until an Activity attaches and again after each detach; showImagePicker and showCamera
   * answer an error while it is null, and getRealPath passes it to UriUtils as it is.
   */
  private var mActivity : Activity? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "aima_image_picker")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when {
      call.method == "getPlatformVersion" -> {
        result.success("Android ${Build.VERSION.RELEASE}")
      }
      else -> {
        // The cast expects a map or null, which handleNativeAction receives unchanged.
        handleNativeAction(call.method, call.arguments as Map<String, Any>?, result)
      }
    }
  }






  private fun handleNativeAction(method: String, arguments: Map<String, Any>?, result: Result) {
    when (method) {
      "showImagePicker" -> {
        showImagePicker(arguments, result)
      }

      "showCamera" -> {
        showCamera(arguments, result)
      }

      "deleteImage" -> {
        deleteImage(arguments, result)
      }

      "dispose" -> {
        dispose(arguments, result)
      }

      else -> result.notImplemented()
    }
  }


  // 销毁选择的资源
  private fun dispose(arguments: Map<String, Any>?, flutterCallRet: Result) {

    // A missing key does nothing; the call is answered on every path.
    if (arguments != null) {
      arguments["key"]?.let {
        // Any value type is accepted and turned into its string form, so 3 becomes "3".
        val key = it.toString()
        ImagePickerMgr.dispose(key)
      }
    }
    flutterCallRet.success(null)
  }

  /// 删除选图
  private fun deleteImage(arguments: Map<String, Any>?, flutterCallRet: Result) {
    // index must arrive as an Int; a missing key gives null, and another number type such as a
    // Long fails the cast.
    val index = arguments?.get("index") as Int?
    var key: String? = null

    if (arguments != null) {
      arguments["key"]?.let {
        // key is a var so this lambda can assign it.
        key = it.toString()
      }
    }
    if(index == null || key == null){
      flutterCallRet.error("-1", "参数错误", "key和index不能为空")
      return
    }
    // Both key and index must be present; otherwise the call answers an error and nothing is
    // deleted.
    ImagePickerMgr.deleteImage(key, index)


    // The reply lists the paths still selected under the key, read back from the picker after the
    // deletion.
    val retMap = HashMap<String, Any>()
    retMap["key"] = key
    val picker = ImagePickerMgr.getPicker(key)

    // 取媒体集合中的原图或压缩文件的真实地址（如选了压缩或原图，则原图和压缩文件都有可能为空，这时需要获取media中存在的地址）
    val paths = picker.selectMedias?.map { getRealPath(it) } ?: ArrayList()

    // paths is an empty list, not null, when the picker holds no selection list, unlike the picker
    // and camera replies.
    retMap["paths"] = paths
    flutterCallRet.success(retMap)
  }


  /// 选择图片
  private fun showImagePicker(arguments: Map<String, Any>?, flutterCallRet: Result) {
      

    val params = MapToObjUtils.parser(arguments)
    // key must be a String if present; autoInitPageKey returns the key the reply echoes back for
    // later deleteImage and dispose calls.
    val pageKey = arguments?.get("key") as String?
    val key = ImagePickerMgr.autoInitPageKey(pageKey)
    // With no attached Activity the picker is not shown and the call answers an error.
    mActivity?.let {
        // Each listener callback answers the pending Flutter call: onResult with the paths,
        // onCancel with an error.
        ImagePickerMgr.chooseImage(it, key, params, object : OnResultCallbackListener<LocalMedia> {
          override fun onResult(selectMedias: ArrayList<LocalMedia>?) {
            
            // 取媒体集合中的原图或压缩文件的真实地址（如选了压缩或原图，则原图和压缩文件都有可能为空，这时需要获取media中存在的地址）
            val paths = selectMedias?.map { getRealPath(it) }
            // paths is null if the picker hands back a null list, and single entries are null
            // where getRealPath received a null media.
            val retMap = HashMap<String, Any?>()
            retMap["key"] = key
            retMap["paths"] = paths

            flutterCallRet.success(retMap)
          }

          override fun onCancel() {
            // Cancelling is answered as an error with code -1, so Flutter gets an exception rather
            // than an empty result.
            flutterCallRet.error("-1", "用户取消选择", "您没做任何操作")
          }

        })
      } ?: flutterCallRet.error("-1", "没有可用的Activity", null)
  }

  // 获取真实地址
  fun getRealPath(media: LocalMedia?): String? {
    // A null media maps to a null path, so one missing entry does not stop the rest of the list.
    if(media == null){
      return null
    }
    val rawPath: String?
    if (media.isOriginal) {
      rawPath = media.originalPath
    } else {
      rawPath = media.compressPath ?: media.path
    }

    // UriUtils resolves the chosen path or URI string to a file path using the current Activity,
    // which may be null.
    val path = UriUtils.getFilePathByUri(mActivity, rawPath)
    return path
  }

  /// 拍照
  private fun showCamera(arguments: Map<String, Any>?, flutterCallRet: Result) {
    // Same flow as showImagePicker, except that ImagePickerMgr.takePhoto opens the camera.
    val params = MapToObjUtils.parser(arguments)
    val pageKey = arguments?.get("key") as String?
    val key = ImagePickerMgr.autoInitPageKey(pageKey)
    mActivity?.let {
      ImagePickerMgr.takePhoto(it, key, params, object : OnResultCallbackListener<LocalMedia> {
        override fun onResult(selectMedias: ArrayList<LocalMedia>?) {
          
          // 取媒体集合中的原图或压缩文件的真实地址（如选了压缩或原图，则原图和压缩文件都有可能为空，这时需要获取media中存在的地址）
          val paths = selectMedias?.map { getRealPath(it) }
          val retMap = HashMap<String, Any?>()
          retMap["key"] = key
          retMap["paths"] = paths
          flutterCallRet.success(retMap)
        }

        override fun onCancel() {
          flutterCallRet.error("-1", "用户取消选择", "您没做任何操作")
        }

      })
    } ?: flutterCallRet.error("-1", "没有可用的Activity", null)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the channel handler is removed; mActivity is cleared by the Activity callbacks.
    channel.setMethodCallHandler(null)
  }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Set here and on reattach; the detach callbacks clear it.
        mActivity = binding.activity
    }

    override fun onDetachedFromActivity() {
        mActivity = null
    }

    /**
     * After a configuration change the new Activity replaces the one cleared in
     * onDetachedFromActivityForConfigChanges.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        mActivity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        mActivity = null
    }
}
