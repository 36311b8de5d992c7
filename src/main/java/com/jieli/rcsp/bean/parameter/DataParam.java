package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * Data 命令参数
 */
public class DataParam extends BaseParameter {
}
