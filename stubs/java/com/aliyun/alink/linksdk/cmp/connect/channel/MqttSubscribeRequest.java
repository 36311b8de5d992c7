// Stands in for Aliyun IoT LinkKit's MqttSubscribeRequest (not served).
package com.aliyun.alink.linksdk.cmp.connect.channel;

import com.aliyun.alink.linksdk.cmp.core.base.ARequest;

public class MqttSubscribeRequest extends ARequest {
    public String topic;
    public boolean isSubscribe;
}
