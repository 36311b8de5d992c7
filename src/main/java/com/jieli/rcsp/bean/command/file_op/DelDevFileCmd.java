/*
 * Defines a command that sends a DelDevFileParam and expects a DelDevFileResponse.
 */
package com.jieli.rcsp.bean.command.file_op;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.parameter.DelDevFileParam;
import com.jieli.rcsp.bean.response.DelDevFileResponse;

/**
 * 删除设备中文件的指令
 */
public class DelDevFileCmd extends CommandWithParamAndResponse<DelDevFileParam, DelDevFileResponse> {

    /**
     * Supplies the fixed value 31 and the simple class name to the base class.
     */
    public DelDevFileCmd(DelDevFileParam param) {
        super(31, DelDevFileCmd.class.getSimpleName(), param);
    }
}
