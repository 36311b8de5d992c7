/*
 * Routes calls by name onto an IAdbBleBridge implementation through reflection, after init has set
 * up both BLE managers with the application. dispatch returns false only when no interface method
 * has the requested name, and true in every other case.
 */
package com.alretro.adb_bluetooth_plugin.bridge

import android.app.Application
import com.adb.adbbledemo.IAdbBleBridge
import com.alretro.adb_bluetooth_plugin.adbUtils.Utils
import com.alretro.adb_bluetooth_plugin.manager.AdbBleManager
import com.clj.fastble.BleManager
import java.lang.reflect.Method

class PluginBridge {
    val adbBle: IAdbBleBridge

    init {
        adbBle = AdbBleBridgeImpl()
    }

    fun init(application: Application) {
        BleManager.getInstance().init(application)
        AdbBleManager.getInstance().init(application)
    }

    fun dispatch(
        methodName: String,
        argument: DataWrapper,
        success: SuccessCallback,
        failed: FailedCallback
    ): Boolean {

        // Missing BLE support still counts as handled: the failure goes to the callback and true
        // is returned.
        if (!BleManager.getInstance().isSupportBle) {

            CallbackHelper.invokeFailed(failed, ErrorStatus.BLUETOOTH_NOT_SUPPORT)

            return true
        }

        try {
            var method: Method? = null

            // Look up the bridge method by name on the interface; the last match wins
            for (m in IAdbBleBridge::class.java.methods) {
                if (m.name == methodName) {
                    Utils.log("PluginBridge", "get the method is $m")

                    method = m
                }
            }
            if (method == null) return false

            // If the matched method's parameters don't fit these three arguments, or the method
            // throws, control ends in the catch and the failure is reported as ERROR.
            method.invoke(
                adbBle,
                argument,
                success,
                failed
            )
        } catch (e: Exception) {
            e.printStackTrace()

            CallbackHelper.invokeFailed(failed, ErrorStatus.ERROR)
        }

        return true
    }

    fun setBleStatusListener(listener: BleStatusListener) {
        AdbBleManager.getInstance().setBleStatusListener(listener)

    }
}
