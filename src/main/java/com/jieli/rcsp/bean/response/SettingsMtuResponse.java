package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * SettingsMtu 命令回复
 */
public class SettingsMtuResponse extends CommonResponse {
}
