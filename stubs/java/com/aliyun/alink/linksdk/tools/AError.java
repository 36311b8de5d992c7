// Stands in for Aliyun IoT LinkKit's AError (not served): a failure's code and message.
package com.aliyun.alink.linksdk.tools;

public class AError {
    public int code;
    public String msg;

    @Override
    public String toString() {
        return "AError{code=" + code + ", msg=" + msg + "}";
    }
}
