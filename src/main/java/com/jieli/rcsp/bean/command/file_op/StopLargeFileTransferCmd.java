/*
 * Defines a command that sends a StopLargeFileTransferParam and is typed to receive a
 * StopLargeFileTransferResponse.
 */
package com.jieli.rcsp.bean.command.file_op;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.parameter.StopLargeFileTransferParam;
import com.jieli.rcsp.bean.response.StopLargeFileTransferResponse;

/**
 * 结束大文件传输的指令
 */
public class StopLargeFileTransferCmd extends CommandWithParamAndResponse<StopLargeFileTransferParam, StopLargeFileTransferResponse> {

    /**
     * Supplies the fixed value 28 and the simple class name, which follows any rename of this
     * class.
     */
    public StopLargeFileTransferCmd(StopLargeFileTransferParam param) {
        super(28, StopLargeFileTransferCmd.class.getSimpleName(), param);
    }
}
