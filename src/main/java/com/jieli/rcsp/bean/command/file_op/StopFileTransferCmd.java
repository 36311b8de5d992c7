/*
 * Defines a command that sends a StopFileTransferParam and is typed to receive a
 * StopFileTransferResponse.
 */
package com.jieli.rcsp.bean.command.file_op;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.parameter.StopFileTransferParam;
import com.jieli.rcsp.bean.response.StopFileTransferResponse;

/**
 * 结束文件传输指令
 */
public class StopFileTransferCmd extends CommandWithParamAndResponse<StopFileTransferParam, StopFileTransferResponse> {
    /**
     * Supplies the fixed value 23 and the simple class name to the base class.
     */
    public StopFileTransferCmd(StopFileTransferParam param) {
        super(23, StopFileTransferCmd.class.getSimpleName(), param);
    }
}
