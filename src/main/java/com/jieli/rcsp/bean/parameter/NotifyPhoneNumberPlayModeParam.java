package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * NotifyPhoneNumberPlayMode 命令参数
 */
public class NotifyPhoneNumberPlayModeParam extends BaseParameter {
}
