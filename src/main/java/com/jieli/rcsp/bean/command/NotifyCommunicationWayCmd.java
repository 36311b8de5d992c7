/*
 * Sends a NotifyCommunicationWayParam under opcode 0x0B and expects a CommonResponse; the
 * constructor only forwards the opcode, name and parameter to the base.
 */
package com.jieli.rcsp.bean.command;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.base.CommonResponse;
import com.jieli.rcsp.bean.parameter.NotifyCommunicationWayParam;

/**
 * 通知通讯方式命令
 */
public class NotifyCommunicationWayCmd extends CommandWithParamAndResponse<NotifyCommunicationWayParam, CommonResponse> {
    public NotifyCommunicationWayCmd(NotifyCommunicationWayParam param) {
        super(0x0B, "NotifyCommunicationWayCmd", param);
    }
}
