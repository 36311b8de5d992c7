package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * PhoneCallRequest 命令参数
 */
public class PhoneCallRequestParam extends BaseParameter {
}
