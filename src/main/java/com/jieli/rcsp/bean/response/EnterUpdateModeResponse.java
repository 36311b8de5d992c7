package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * EnterUpdateMode 命令回复
 */
public class EnterUpdateModeResponse extends CommonResponse {
}
