/*
 * Defines a command that sends a StopSpeechParam and whose reply is typed as CommonResponse.
 */
package com.jieli.rcsp.bean.command.speech;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.base.CommonResponse;
import com.jieli.rcsp.bean.parameter.StopSpeechParam;

/**
 * 停止传输语音控制指令
 */
public class StopSpeechCmd extends CommandWithParamAndResponse<StopSpeechParam, CommonResponse> {

    /**
     * Supplies the fixed value 5 and the simple class name to the base class.
     */
    public StopSpeechCmd(StopSpeechParam param) {
        super(5, StopSpeechCmd.class.getSimpleName(), param);
    }
}
