/*
 * Sends an ExternalFlashIOCtrlParam under opcode 0x1A and types the reply as
 * ExternalFlashIOCtrlResponse; ExtFlashIOCtrlNoResponseCmd shares this opcode and parameter type
 * but declares no reply.
 */
package com.jieli.rcsp.bean.command.external_flash;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.parameter.ExternalFlashIOCtrlParam;
import com.jieli.rcsp.bean.response.ExternalFlashIOCtrlResponse;

/**
 * 外部flash的读写IO控制命令
 */
public class ExternalFlashIOCtrlCmd extends CommandWithParamAndResponse<ExternalFlashIOCtrlParam, ExternalFlashIOCtrlResponse> {
    public ExternalFlashIOCtrlCmd(ExternalFlashIOCtrlParam param) {
        super(0x1A, "ExternalFlashIOCtrlCmd", param);
    }
}
