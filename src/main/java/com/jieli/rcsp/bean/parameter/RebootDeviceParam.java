package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * RebootDevice 命令参数
 */
public class RebootDeviceParam extends BaseParameter {
}
