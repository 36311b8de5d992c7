// Stands in for Aliyun IoT LinkKit's IoTMqttClientConfig (not served): the MQTT session's settings.
package com.aliyun.alink.linkkit.api;

public class IoTMqttClientConfig {
    public String productKey;
    public String deviceName;
    public String deviceSecret;
    public boolean receiveOfflineMsg;
}
