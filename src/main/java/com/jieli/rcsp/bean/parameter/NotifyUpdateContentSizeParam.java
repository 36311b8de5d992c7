package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * NotifyUpdateContentSize 命令参数
 */
public class NotifyUpdateContentSizeParam extends BaseParameter {
}
