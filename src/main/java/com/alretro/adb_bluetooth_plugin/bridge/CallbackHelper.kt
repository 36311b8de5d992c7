/*
 * Shapes callback results: success gets a code and message map, failure gets an ErrorStatus's code
 * and message.
 */
package com.alretro.adb_bluetooth_plugin.bridge

object CallbackHelper {

    /**
     * 成功回调: code 默认 "0"; dataMap 为提示信息或设备返回的数据
     */
    fun invokeSuccess(success: SuccessCallback, code: String? = null, dataMap: Any? = null) {
        // invokeSuccess(cb) alone sends code "0" and message "success".
        success(mapOf("code" to (code ?: "0"), "message" to (dataMap ?: "success")))
    }

    fun invokeFailed(failed: FailedCallback, status: ErrorStatus) {
        failed(status.code, status.message)
    }
}
