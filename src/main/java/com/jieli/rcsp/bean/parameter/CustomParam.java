package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * Custom 命令参数
 */
public class CustomParam extends BaseParameter {
}
