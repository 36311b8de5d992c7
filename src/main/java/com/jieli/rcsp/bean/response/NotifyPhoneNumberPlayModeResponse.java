package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * NotifyPhoneNumberPlayMode 命令回复
 */
public class NotifyPhoneNumberPlayModeResponse extends CommonResponse {
}
