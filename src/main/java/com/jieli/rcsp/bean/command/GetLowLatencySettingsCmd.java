/*
 * Defines the parameterless command with opcode 0xD5; its CommandWithResponse base types the reply
 * as GetLowLatencySettingsResponse.
 */
package com.jieli.rcsp.bean.command;

import com.jieli.rcsp.bean.base.CommandWithResponse;
import com.jieli.rcsp.bean.response.GetLowLatencySettingsResponse;

/**
 * 获取低延时模式设置命令
 */
public class GetLowLatencySettingsCmd extends CommandWithResponse<GetLowLatencySettingsResponse> {
    public GetLowLatencySettingsCmd() {
        super(0xD5, "GetLowLatencySettingsCmd");
    }
}
