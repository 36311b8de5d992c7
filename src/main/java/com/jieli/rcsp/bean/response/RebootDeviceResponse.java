package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * RebootDevice 命令回复
 */
public class RebootDeviceResponse extends CommonResponse {
}
