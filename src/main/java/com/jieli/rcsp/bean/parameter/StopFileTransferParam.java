package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * StopFileTransfer 命令参数
 */
public class StopFileTransferParam extends BaseParameter {
}
