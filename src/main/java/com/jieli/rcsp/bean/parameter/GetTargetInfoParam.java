package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * GetTargetInfo 命令参数
 */
public class GetTargetInfoParam extends BaseParameter {
}
