package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * UpdateSysInfo 命令参数
 */
public class UpdateSysInfoParam extends BaseParameter {
}
