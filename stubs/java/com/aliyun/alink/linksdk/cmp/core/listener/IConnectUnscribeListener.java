// Stands in for Aliyun IoT LinkKit's IConnectUnscribeListener (not served): the outcome of an unsubscribe.
package com.aliyun.alink.linksdk.cmp.core.listener;

import com.aliyun.alink.linksdk.tools.AError;

public interface IConnectUnscribeListener {
    void onSuccess();

    void onFailure(AError error);
}
