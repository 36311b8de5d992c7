package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * InquireUpdate 命令参数
 */
public class InquireUpdateParam extends BaseParameter {
}
