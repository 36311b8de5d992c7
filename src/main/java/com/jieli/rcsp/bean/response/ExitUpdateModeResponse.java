package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * ExitUpdateMode 命令回复
 */
public class ExitUpdateModeResponse extends CommonResponse {
}
