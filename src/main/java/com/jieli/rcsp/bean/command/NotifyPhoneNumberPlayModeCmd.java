package com.jieli.rcsp.bean.command;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.parameter.NotifyPhoneNumberPlayModeParam;
import com.jieli.rcsp.bean.response.NotifyPhoneNumberPlayModeResponse;

/**
 * 更新电话号码播报模式命令
 */
public class NotifyPhoneNumberPlayModeCmd extends CommandWithParamAndResponse<NotifyPhoneNumberPlayModeParam, NotifyPhoneNumberPlayModeResponse> {
    public NotifyPhoneNumberPlayModeCmd(NotifyPhoneNumberPlayModeParam param) {
        // Opcode 0xD3, and the reply is parsed into its own
        // NotifyPhoneNumberPlayModeResponse instead of CommonResponse.
        super(0xD3, "NotifyPhoneNumberPlayModeCmd", param);
    }
}
