/*
 * Defines the parameterless command with opcode 0xD4, whose reply is typed as GetDevMD5Response.
 */
package com.jieli.rcsp.bean.command;

import com.jieli.rcsp.bean.base.CommandWithResponse;
import com.jieli.rcsp.bean.response.GetDevMD5Response;

/**
 * 获取设备MD5数据命令
 */
public class GetDevMD5Cmd extends CommandWithResponse<GetDevMD5Response> {
    public GetDevMD5Cmd() {
        super(0xD4, "GetDevMD5Cmd");
    }
}
