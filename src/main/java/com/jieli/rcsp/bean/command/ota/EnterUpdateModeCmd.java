/*
 * Defines a command with no parameter whose reply is typed as EnterUpdateModeResponse.
 */
package com.jieli.rcsp.bean.command.ota;

import com.jieli.rcsp.bean.base.CommandWithResponse;
import com.jieli.rcsp.bean.response.EnterUpdateModeResponse;

/**
 * 进入升级模式的指令
 */
public class EnterUpdateModeCmd extends CommandWithResponse<EnterUpdateModeResponse> {
    /**
     * Supplies only the fixed value 227 and the simple class name.
     */
    public EnterUpdateModeCmd(){
        super(227, EnterUpdateModeCmd.class.getSimpleName());
    }
}
