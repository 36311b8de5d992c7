/*
 * Defines a command that sends a StartFileTransferParam and is typed to receive a
 * StartFileTranferResponse.
 */
package com.jieli.rcsp.bean.command.file_op;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.parameter.StartFileTransferParam;
import com.jieli.rcsp.bean.response.StartFileTranferResponse;

/**
 * 开始文件传输指令
 */
public class StartFileTransferCmd extends CommandWithParamAndResponse<StartFileTransferParam, StartFileTranferResponse> {
    /**
     * Supplies the fixed value 22 and the simple class name to the base class.
     */
    public StartFileTransferCmd(StartFileTransferParam param) {
        super(22, StartFileTransferCmd.class.getSimpleName(), param);
    }
}
