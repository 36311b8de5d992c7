/*
 * Defines a command that sends a FirmwareUpdateBlockParam and is typed to receive a
 * FirmwareUpdateBlockResponse.
 */
package com.jieli.rcsp.bean.command.ota;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.parameter.FirmwareUpdateBlockParam;
import com.jieli.rcsp.bean.response.FirmwareUpdateBlockResponse;

/**
 * 发送固件升级文件数据包的指令
 */
public class FirmwareUpdateBlockCmd extends CommandWithParamAndResponse<FirmwareUpdateBlockParam, FirmwareUpdateBlockResponse> {

    /**
     * Supplies the fixed value 229 and the simple class name, which follows any rename of this
     * class.
     */
    public FirmwareUpdateBlockCmd(FirmwareUpdateBlockParam param) {
        super(229, FirmwareUpdateBlockCmd.class.getSimpleName(), param);
    }
}
