package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * StopPeripheralsScan 命令参数
 */
public class StopPeripheralsScanParam extends BaseParameter {
}
