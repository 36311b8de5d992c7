/*
 * Defines the parameterless command with opcode 0x06, whose reply its base class types as
 * CommonResponse.
 */
package com.jieli.rcsp.bean.command;

import com.jieli.rcsp.bean.base.CommandWithResponse;
import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * 经典蓝牙连接断开命令
 */
public class DisconnectClassicBluetoothCmd extends CommandWithResponse<CommonResponse> {
    public DisconnectClassicBluetoothCmd() {
        super(0x06, "DisconnectClassicBluetoothCmd");
    }
}
