/*
 * Sends a PhoneCallRequestParam under opcode 0x0A and expects a CommonResponse; the constructor
 * only forwards the opcode, name and parameter to the base.
 */
package com.jieli.rcsp.bean.command;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.base.CommonResponse;
import com.jieli.rcsp.bean.parameter.PhoneCallRequestParam;

/**
 * 电话请求命令
 */
public class PhoneCallRequestCmd extends CommandWithParamAndResponse<PhoneCallRequestParam, CommonResponse> {
    public PhoneCallRequestCmd(PhoneCallRequestParam param) {
        super(0x0A, "PhoneCallRequestCmd", param);
    }
}
