/*
 * Sends an UpdateSysInfoParam under opcode 0x09 through CommandWithParam, which declares no
 * response type.
 */
package com.jieli.rcsp.bean.command;

import com.jieli.rcsp.bean.base.CommandWithParam;
import com.jieli.rcsp.bean.parameter.UpdateSysInfoParam;

/**
 * 更新系统信息命令
 */
public class UpdateSysInfoCmd extends CommandWithParam<UpdateSysInfoParam> {
    public UpdateSysInfoCmd(UpdateSysInfoParam param) {
        super(0x09, "UpdateSysInfoCmd", param);
    }
}
