/*
 * Wraps a FunctionParam into the command with opcode 0x0E through CommandWithParamAndResponse,
 * which types the reply as CommonResponse.
 */
package com.jieli.rcsp.bean.command;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.base.CommonResponse;
import com.jieli.rcsp.bean.parameter.FunctionParam;

/**
 * 功能控制命令
 */
public class FunctionCmd extends CommandWithParamAndResponse<FunctionParam, CommonResponse> {
    public FunctionCmd(FunctionParam param) {
        super(0x0E, "FunctionCmd", param);
    }
}
