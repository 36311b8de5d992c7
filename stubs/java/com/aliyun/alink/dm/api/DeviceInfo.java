// Stands in for Aliyun IoT LinkKit's DeviceInfo (not served): the device's identity.
package com.aliyun.alink.dm.api;

public class DeviceInfo {
    public String productKey;
    public String deviceName;
    public String deviceSecret;
}
