package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * ExternalFlashMsg 命令回复
 */
public class ExternalFlashMsgResponse extends CommonResponse {
}
