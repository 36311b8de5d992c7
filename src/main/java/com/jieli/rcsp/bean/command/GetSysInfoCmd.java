/*
 * Sends a GetSysInfoParam under opcode 0x07 and types the reply as SysInfoResponse, so callers
 * read results from that class.
 */
package com.jieli.rcsp.bean.command;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.parameter.GetSysInfoParam;
import com.jieli.rcsp.bean.response.SysInfoResponse;

/**
 * 获得系统信息命令
 */
public class GetSysInfoCmd extends CommandWithParamAndResponse<GetSysInfoParam, SysInfoResponse> {
    public GetSysInfoCmd(GetSysInfoParam param) {
        super(0x07, "GetSysInfoCmd", param);
    }
}
