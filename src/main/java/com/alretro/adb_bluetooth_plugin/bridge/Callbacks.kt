package com.alretro.adb_bluetooth_plugin.bridge

/** What a call answers to Dart: a map with the code and the message or data. */
typealias SuccessCallback = (Map<String, Any>) -> Unit

/** A failure reported to Dart as an error: code and message. */
typealias FailureCallback = (String, String) -> Unit

/**
 * Same shape as FailureCallback; this is the name the device layer uses.
 */
typealias FailedCallback = (String, String) -> Unit

/** The status maps sent on the adb_bluetooth_upload event channel. */
typealias BleStatusListener = (Map<String, Any>) -> Unit
