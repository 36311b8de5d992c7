/*
 * Defines a command that sends an InquireUpdateParam and is typed to receive an
 * InquireUpdateResponse.
 */
package com.jieli.rcsp.bean.command.ota;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.parameter.InquireUpdateParam;
import com.jieli.rcsp.bean.response.InquireUpdateResponse;

/**
 * 询问升级的指令
 */
public class InquireUpdateCmd extends CommandWithParamAndResponse<InquireUpdateParam, InquireUpdateResponse> {
    /**
     * Supplies the fixed value 226 and the simple class name to the base class.
     */
    public InquireUpdateCmd(InquireUpdateParam param) {
        super(226, InquireUpdateCmd.class.getSimpleName(), param);
    }
}
