package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * StartSpeech 命令回复
 */
public class StartSpeechResponse extends CommonResponse {
}
