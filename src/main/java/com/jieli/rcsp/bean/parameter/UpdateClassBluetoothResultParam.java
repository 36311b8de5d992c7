package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * UpdateClassBluetoothResult 命令参数
 */
public class UpdateClassBluetoothResultParam extends BaseParameter {
}
