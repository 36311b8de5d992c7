/*
 * Defines a command with no parameter whose reply is typed as CommonResponse.
 */
package com.jieli.rcsp.bean.command.speech;

import com.jieli.rcsp.bean.base.CommandWithResponse;
import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * 取消对当前语音识别的操作指令
 */
public class CancelSpeechCmd extends CommandWithResponse<CommonResponse> {

    /**
     * Supplies only the fixed value 210 and the simple class name.
     */
    public CancelSpeechCmd() {
        super(210, CancelSpeechCmd.class.getSimpleName());
    }
}
