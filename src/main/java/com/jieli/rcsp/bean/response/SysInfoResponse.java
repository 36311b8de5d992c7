package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * SysInfo 命令回复
 */
public class SysInfoResponse extends CommonResponse {
}
