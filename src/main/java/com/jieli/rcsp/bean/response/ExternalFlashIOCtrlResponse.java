package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * ExternalFlashIOCtrl 命令回复
 */
public class ExternalFlashIOCtrlResponse extends CommonResponse {
}
