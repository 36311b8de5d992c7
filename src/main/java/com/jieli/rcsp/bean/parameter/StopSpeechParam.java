package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * StopSpeech 命令参数
 */
public class StopSpeechParam extends BaseParameter {
}
