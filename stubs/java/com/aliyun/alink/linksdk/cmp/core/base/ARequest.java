// Stands in for Aliyun IoT LinkKit's ARequest (not served): the base of the requests.
package com.aliyun.alink.linksdk.cmp.core.base;

public class ARequest {
}
