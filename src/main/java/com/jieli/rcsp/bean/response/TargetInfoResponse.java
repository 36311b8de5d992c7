package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * TargetInfo 命令回复
 */
public class TargetInfoResponse extends CommonResponse {
}
