/*
 * Defines a command with no parameter whose reply is typed as ExitUpdateModeResponse.
 */
package com.jieli.rcsp.bean.command.ota;

import com.jieli.rcsp.bean.base.CommandWithResponse;
import com.jieli.rcsp.bean.response.ExitUpdateModeResponse;

/**
 * 退出升级模式的指令
 */
public class ExitUpdateModeCmd extends CommandWithResponse<ExitUpdateModeResponse> {

    /**
     * Supplies only the fixed value 228 and the simple class name.
     */
    public ExitUpdateModeCmd(){
        super(228, ExitUpdateModeCmd.class.getSimpleName());
    }
}
