/*
 * Sends a StartPeripheralsScanParam under opcode 0x12 and types the reply as
 * StartPeripheralsScanResponse; the name string passed to the base matches the class name.
 */
package com.jieli.rcsp.bean.command;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.parameter.StartPeripheralsScanParam;
import com.jieli.rcsp.bean.response.StartPeripheralsScanResponse;

/**
 * 开始扫描外设命令
 */
public class StartClassBluetoothScanCmd extends CommandWithParamAndResponse<StartPeripheralsScanParam, StartPeripheralsScanResponse> {
    public StartClassBluetoothScanCmd(StartPeripheralsScanParam param) {
        super(0x12, "StartClassBluetoothScanCmd", param);
    }
}
