package com.jieli.rcsp.bean.command;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.parameter.SettingsMtuParam;
import com.jieli.rcsp.bean.response.SettingsMtuResponse;

/**
 * 设置BLE通讯最大传输单元命令
 */
public class SettingsMtuCmd extends CommandWithParamAndResponse<SettingsMtuParam, SettingsMtuResponse> {
    public SettingsMtuCmd(SettingsMtuParam param) {
        // Opcode 0xD1, and the reply is parsed into SettingsMtuResponse.
        super(0xD1, "SettingsMtuCmd", param);
    }
}
