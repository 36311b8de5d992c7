package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * DelDevFile 命令参数
 */
public class DelDevFileParam extends BaseParameter {
}
