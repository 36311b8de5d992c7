// Stands in for Aliyun IoT LinkKit's AMessage (not served): a pushed message; data holds the payload bytes.
package com.aliyun.alink.linksdk.cmp.core.base;

public class AMessage {
    public Object data;
}
