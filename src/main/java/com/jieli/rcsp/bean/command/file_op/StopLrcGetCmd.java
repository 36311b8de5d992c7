/*
 * Defines a command with no parameter whose reply is typed as CommonResponse.
 */
package com.jieli.rcsp.bean.command.file_op;

import com.jieli.rcsp.bean.base.CommandWithResponse;
import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * 结束获取 LRC 的指令
 */
public class StopLrcGetCmd extends CommandWithResponse<CommonResponse> {

    /**
     * Supplies only the fixed value 16 and the simple class name.
     */
    public StopLrcGetCmd() {
        super(16, StopLrcGetCmd.class.getSimpleName());
    }
}
