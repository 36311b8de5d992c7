/*
 * Defines a command with no parameter whose reply is typed as CommonResponse.
 */
package com.jieli.rcsp.bean.command.file_op;

import com.jieli.rcsp.bean.base.CommandWithResponse;
import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * 开始获取 LRC 的指令
 */
public class StartLrcGetCmd extends CommandWithResponse<CommonResponse> {

    /**
     * Supplies only the fixed value 15 and the simple class name.
     */
    public StartLrcGetCmd() {
        super(15, StartLrcGetCmd.class.getSimpleName());
    }
}
