package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * GetSysInfo 命令参数
 */
public class GetSysInfoParam extends BaseParameter {
}
