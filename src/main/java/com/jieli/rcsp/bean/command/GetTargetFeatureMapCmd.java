/*
 * Defines the parameterless command with opcode 0x02, whose reply the CommandWithResponse base
 * types as TargetFeatureMapResponse.
 */
package com.jieli.rcsp.bean.command;

import com.jieli.rcsp.bean.base.CommandWithResponse;
import com.jieli.rcsp.bean.response.TargetFeatureMapResponse;

/**
 * 获得目标设备的特征图命令
 */
public class GetTargetFeatureMapCmd extends CommandWithResponse<TargetFeatureMapResponse> {
    public GetTargetFeatureMapCmd() {
        super(0x02, "GetTargetFeatureMapCmd");
    }
}
