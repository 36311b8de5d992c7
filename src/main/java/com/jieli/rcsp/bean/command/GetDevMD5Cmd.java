package com.jieli.rcsp.bean.command;

import com.jieli.rcsp.bean.base.CommandWithResponse;
import com.jieli.rcsp.bean.response.GetDevMD5Response;

/**
 * 获取设备MD5数据命令
 */
public class GetDevMD5Cmd extends CommandWithResponse<GetDevMD5Response> {
    public GetDevMD5Cmd() {
        // Opcode 0xD4 is passed as an int literal, unlike the byte casts used by the lower
        // opcodes.
        super(0xD4, "GetDevMD5Cmd");
    }
}
