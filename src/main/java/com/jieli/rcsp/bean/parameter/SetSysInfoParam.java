package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * SetSysInfo 命令参数
 */
public class SetSysInfoParam extends BaseParameter {
}
