// Stands in for Aliyun IoT LinkKit's LinkKitInitParams (not served).
package com.aliyun.alink.linkkit.api;

import com.aliyun.alink.dm.api.DeviceInfo;

public class LinkKitInitParams {
    public DeviceInfo deviceInfo;
    public IoTMqttClientConfig mqttClientConfig;
}
