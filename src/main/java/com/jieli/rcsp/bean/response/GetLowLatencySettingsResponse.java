package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * GetLowLatencySettings 命令回复
 */
public class GetLowLatencySettingsResponse extends CommonResponse {
}
