/*
 * Sends a StopPeripheralsScanParam under opcode 0x14 and types the reply as
 * StopPeripheralsScanResponse through CommandWithParamAndResponse; the constructor forwards the
 * parameter unchanged.
 */
package com.jieli.rcsp.bean.command;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.parameter.StopPeripheralsScanParam;
import com.jieli.rcsp.bean.response.StopPeripheralsScanResponse;

/**
 * 停止扫描外设命令
 */
public class StopPeripheralsScanCmd extends CommandWithParamAndResponse<StopPeripheralsScanParam, StopPeripheralsScanResponse> {
    public StopPeripheralsScanCmd(StopPeripheralsScanParam param) {
        super(0x14, "StopPeripheralsScanCmd", param);
    }
}
