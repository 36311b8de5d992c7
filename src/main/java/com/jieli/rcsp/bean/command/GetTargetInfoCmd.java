/*
 * Sends a GetTargetInfoParam under opcode 0x03 and types the reply as TargetInfoResponse; the
 * constructor hands the parameter to the base unchanged.
 */
package com.jieli.rcsp.bean.command;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.parameter.GetTargetInfoParam;
import com.jieli.rcsp.bean.response.TargetInfoResponse;

/**
 * 获得目标设备的详细信息命令
 */
public class GetTargetInfoCmd extends CommandWithParamAndResponse<GetTargetInfoParam, TargetInfoResponse> {
    public GetTargetInfoCmd(GetTargetInfoParam param) {
        super(0x03, "GetTargetInfoCmd", param);
    }
}
