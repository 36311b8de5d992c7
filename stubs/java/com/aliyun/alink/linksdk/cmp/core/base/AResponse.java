// Stands in for Aliyun IoT LinkKit's AResponse (not served): the broker's answer to a request.
package com.aliyun.alink.linksdk.cmp.core.base;

public class AResponse {
    public Object data;
}
