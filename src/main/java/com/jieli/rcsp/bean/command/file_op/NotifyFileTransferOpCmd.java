/*
 * Defines a command that sends a NotifyFileTransferParam and whose reply is typed as the shared
 * CommonResponse.
 */
package com.jieli.rcsp.bean.command.file_op;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.base.CommonResponse;
import com.jieli.rcsp.bean.parameter.NotifyFileTransferParam;

/**
 * 通知文件传输操作的指令
 */
public class NotifyFileTransferOpCmd extends CommandWithParamAndResponse<NotifyFileTransferParam, CommonResponse> {


    /**
     * Supplies the fixed value 24 and the simple class name; getSimpleName means renaming the
     * class changes that name.
     */
    public NotifyFileTransferOpCmd(NotifyFileTransferParam param) {
        super(24, NotifyFileTransferOpCmd.class.getSimpleName(), param);
    }
}
