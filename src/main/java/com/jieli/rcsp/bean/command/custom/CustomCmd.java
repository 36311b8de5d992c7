package com.jieli.rcsp.bean.command.custom;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.parameter.CustomParam;
import com.jieli.rcsp.bean.response.CustomResponse;

/**
 * 定制命令
 */
public class CustomCmd extends CommandWithParamAndResponse<CustomParam, CustomResponse> {
    public CustomCmd(CustomParam param) {
        // Opcode 0xff, and the reply is parsed into CustomResponse.
        super(0xff, "CustomCmd", param);
    }
}
