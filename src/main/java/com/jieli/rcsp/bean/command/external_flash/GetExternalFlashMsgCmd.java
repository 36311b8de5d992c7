/*
 * Defines the parameterless command with opcode 0xD6, whose reply the CommandWithResponse base
 * types as ExternalFlashMsgResponse.
 */
package com.jieli.rcsp.bean.command.external_flash;

import com.jieli.rcsp.bean.base.CommandWithResponse;
import com.jieli.rcsp.bean.response.ExternalFlashMsgResponse;

/**
 * 获取外部flash信息命令
 */
public class GetExternalFlashMsgCmd extends CommandWithResponse<ExternalFlashMsgResponse> {
    public GetExternalFlashMsgCmd() {
        super(0xD6, "GetExternalFlashMsgCmd");
    }
}
