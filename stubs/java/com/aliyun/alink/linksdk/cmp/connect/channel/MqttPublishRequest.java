// Stands in for Aliyun IoT LinkKit's MqttPublishRequest (not served): a String payload is sent as UTF-8.
package com.aliyun.alink.linksdk.cmp.connect.channel;

import com.aliyun.alink.linksdk.cmp.core.base.ARequest;

public class MqttPublishRequest extends ARequest {
    public String topic;
    public int qos;
    public Object payloadObj;
}
