/*
 * Reads typed values from a string-keyed map by parsing each value's toString text: a missing or
 * null entry gives the default, and text that does not parse throws instead.
 */
package com.alretro.adb_bluetooth_plugin.bridge

class DataWrapper(val params: HashMap<String, Any?>) {
    fun getString(key: String, def: String = ""): String {
        val value = params[key]

        return value?.toString() ?: def
    }

    fun getInt(key: String, def: Int = -1): Int {
        val value = params[key]

        return value?.toString()?.toInt() ?: def
    }


    fun getFloat(key: String, def: Float = -1f): Float {
        val value = params[key]

        return value?.toString()?.toFloat() ?: def
    }

    fun getDouble(key: String, def: Double = -1.toDouble()): Double {
        val value = params[key]

        return value?.toString()?.toDouble() ?: def
    }
}
