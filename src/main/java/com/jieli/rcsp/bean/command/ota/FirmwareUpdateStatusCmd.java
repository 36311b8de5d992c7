/*
 * Defines a command with no parameter whose reply is typed as FirmwareUpdateStatusResponse.
 */
package com.jieli.rcsp.bean.command.ota;

import com.jieli.rcsp.bean.base.CommandWithResponse;
import com.jieli.rcsp.bean.response.FirmwareUpdateStatusResponse;

/**
 * 获取固件升级状态的指令
 */
public class FirmwareUpdateStatusCmd extends CommandWithResponse<FirmwareUpdateStatusResponse> {

    /**
     * Supplies only the fixed value 230 and the simple class name to the base class.
     */
    public FirmwareUpdateStatusCmd() {
        super(230, FirmwareUpdateStatusCmd.class.getSimpleName());
    }
}
