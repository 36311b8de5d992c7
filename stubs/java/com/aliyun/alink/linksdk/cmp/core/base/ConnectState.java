// Stands in for Aliyun IoT LinkKit's ConnectState (not served).
package com.aliyun.alink.linksdk.cmp.core.base;

public enum ConnectState {
    CONNECTED,
    DISCONNECTED
}
