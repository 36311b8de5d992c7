package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * StopLargeFileTransfer 命令参数
 */
public class StopLargeFileTransferParam extends BaseParameter {
}
