package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * SettingsMtu 命令参数
 */
public class SettingsMtuParam extends BaseParameter {
}
