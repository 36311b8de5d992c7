package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * StartSpeech 命令参数
 */
public class StartSpeechParam extends BaseParameter {
}
