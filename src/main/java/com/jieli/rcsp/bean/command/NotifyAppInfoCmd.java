package com.jieli.rcsp.bean.command;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.base.CommonResponse;
import com.jieli.rcsp.bean.parameter.NotifyAppInfoParam;

/**
 * 通知App信息命令
 */
public class NotifyAppInfoCmd extends CommandWithParamAndResponse<NotifyAppInfoParam, CommonResponse> {
    public NotifyAppInfoCmd(NotifyAppInfoParam param) {
        // Opcode 0xD0, and the payload comes from the given
        // NotifyAppInfoParam.
        super(0xD0, "NotifyAppInfoCmd", param);
    }
}
