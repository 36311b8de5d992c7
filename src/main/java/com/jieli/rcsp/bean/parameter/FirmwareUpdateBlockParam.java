package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * FirmwareUpdateBlock 命令参数
 */
public class FirmwareUpdateBlockParam extends BaseParameter {
}
