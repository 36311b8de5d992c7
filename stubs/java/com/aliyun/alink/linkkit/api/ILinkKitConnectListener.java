// Stands in for Aliyun IoT LinkKit's ILinkKitConnectListener (not served): the outcome of init.
package com.aliyun.alink.linkkit.api;

import com.aliyun.alink.linksdk.tools.AError;

public interface ILinkKitConnectListener {
    void onError(AError error);

    void onInitDone(Object data);
}
