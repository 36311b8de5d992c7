/*
 * Holds the crash-reporting settings that AimaErrorReportPlugin.initBugly decodes from the Flutter
 * argument map.
 */
package com.example.aima_error_report

data class AdbBuglyConfig(
    val appId: String?,

    val debugMode: Boolean = false,

    val channel: String?,

    val version: String?,

    val deviceIdentifier: String?,

    // 监听进程卡顿
    val blockMonitorEnable : Boolean = false

) {
}
