package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * StartPeripheralsScan 命令参数
 */
public class StartPeripheralsScanParam extends BaseParameter {
}
