/*
 * Sends an ExternalFlashIOCtrlParam under opcode 0x1A through CommandWithParam, which declares no
 * response type; ExternalFlashIOCtrlCmd uses the same opcode with a typed reply.
 */
package com.jieli.rcsp.bean.command.external_flash;

import com.jieli.rcsp.bean.base.CommandWithParam;
import com.jieli.rcsp.bean.parameter.ExternalFlashIOCtrlParam;

/**
 * 外部flash的读写IO控制命令, 命令无响应
 */
public class ExtFlashIOCtrlNoResponseCmd extends CommandWithParam<ExternalFlashIOCtrlParam> {
    public ExtFlashIOCtrlNoResponseCmd(ExternalFlashIOCtrlParam param) {
        super(0x1A, "ExtFlashIOCtrlNoResponseCmd", param);
    }
}
