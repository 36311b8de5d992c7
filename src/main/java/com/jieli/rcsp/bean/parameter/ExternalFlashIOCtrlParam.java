package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * ExternalFlashIOCtrl 命令参数
 */
public class ExternalFlashIOCtrlParam extends BaseParameter {
}
