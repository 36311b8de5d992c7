/*
 * Defines a command that sends a StartLargeFileTransferParam and is typed to receive a
 * StartLargeFileTransferResponse.
 */
package com.jieli.rcsp.bean.command.file_op;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.parameter.StartLargeFileTransferParam;
import com.jieli.rcsp.bean.response.StartLargeFileTransferResponse;

/**
 * 开始大文件传输的指令
 */
public class StartLargeFileTransferCmd extends CommandWithParamAndResponse<StartLargeFileTransferParam, StartLargeFileTransferResponse> {

    /**
     * Supplies the fixed value 27 and the simple class name, which follows any rename of this
     * class.
     */
    public StartLargeFileTransferCmd(StartLargeFileTransferParam param) {
        super(27, StartLargeFileTransferCmd.class.getSimpleName(), param);
    }
}
