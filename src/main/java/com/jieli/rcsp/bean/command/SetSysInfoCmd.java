/*
 * Sends a SetSysInfoParam under opcode 0x08, one above the GetSysInfoCmd opcode, and expects a
 * CommonResponse.
 */
package com.jieli.rcsp.bean.command;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.base.CommonResponse;
import com.jieli.rcsp.bean.parameter.SetSysInfoParam;

/**
 * 设置系统信息命令
 */
public class SetSysInfoCmd extends CommandWithParamAndResponse<SetSysInfoParam, CommonResponse> {
    public SetSysInfoCmd(SetSysInfoParam param) {
        super(0x08, "SetSysInfoCmd", param);
    }
}
