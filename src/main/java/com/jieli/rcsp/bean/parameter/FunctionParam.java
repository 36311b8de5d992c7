package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * Function 命令参数
 */
public class FunctionParam extends BaseParameter {
}
