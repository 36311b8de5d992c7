package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * SearchDev 命令参数
 */
public class SearchDevParam extends BaseParameter {
}
