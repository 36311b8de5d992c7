/*
 * Sends an UpdateClassBluetoothResultParam under opcode 0x13; it extends CommandWithParam, which
 * declares no response type.
 */
package com.jieli.rcsp.bean.command;

import com.jieli.rcsp.bean.base.CommandWithParam;
import com.jieli.rcsp.bean.parameter.UpdateClassBluetoothResultParam;

/**
 * 更新外设列表结果命令
 */
public class UpdatePeripheralsResultCmd extends CommandWithParam<UpdateClassBluetoothResultParam> {
    public UpdatePeripheralsResultCmd(UpdateClassBluetoothResultParam param) {
        super(0x13, "UpdatePeripheralsResultCmd", param);
    }
}
