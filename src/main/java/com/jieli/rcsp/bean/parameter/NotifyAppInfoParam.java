package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * NotifyAppInfo 命令参数
 */
public class NotifyAppInfoParam extends BaseParameter {
}
