package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * TargetFeatureMap 命令回复
 */
public class TargetFeatureMapResponse extends CommonResponse {
}
