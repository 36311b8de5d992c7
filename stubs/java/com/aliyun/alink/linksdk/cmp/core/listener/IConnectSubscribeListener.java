// Stands in for Aliyun IoT LinkKit's IConnectSubscribeListener (not served): the outcome of a subscribe.
package com.aliyun.alink.linksdk.cmp.core.listener;

import com.aliyun.alink.linksdk.tools.AError;

public interface IConnectSubscribeListener {
    void onSuccess();

    void onFailure(AError error);
}
