/*
 * Defines a command that sends a StartSpeechParam and is typed to receive a StartSpeechResponse.
 */
package com.jieli.rcsp.bean.command.speech;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.parameter.StartSpeechParam;
import com.jieli.rcsp.bean.response.StartSpeechResponse;

/**
 * 开始传输语音控制指令
 */
public class StartSpeechCmd extends CommandWithParamAndResponse<StartSpeechParam, StartSpeechResponse> {

    /**
     * Supplies the fixed value 4 and the simple class name to the base class.
     */
    public StartSpeechCmd(StartSpeechParam param) {
        super(4, StartSpeechCmd.class.getSimpleName(), param);
    }
}
