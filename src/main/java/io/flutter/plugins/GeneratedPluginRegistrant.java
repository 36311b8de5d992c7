/*
 * Adds the app's seven plugins to the engine's plugin registry, a new instance each, in the listed
 * order. AppStartTest finds RammusPlugin, MataPlugin and AimaErrorReportPlugin there by class.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins with the engine, as the Flutter tool generates it.
 */
public final class GeneratedPluginRegistrant {
  public static void registerWith(FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new com.jarvanmo.rammus.RammusPlugin());
    flutterEngine.getPlugins().add(new com.example.aima_error_report.AimaErrorReportPlugin());
    flutterEngine.getPlugins().add(new io.flutter.plugins.MataPlugin());
    flutterEngine.getPlugins().add(new com.alretro.ali_mqtt_plugin.AliMqttPlugin());
    flutterEngine.getPlugins().add(new com.example.aima_image_picker.AimaImagePickerPlugin());
    flutterEngine.getPlugins().add(new com.alretro.adb_bluetooth_plugin.AdbBluetoothPlugin());
    flutterEngine.getPlugins().add(new com.quarotra.hw_oss.huawei_oss_sdk.HuaweiOssSdkPlugin());
  }
}
