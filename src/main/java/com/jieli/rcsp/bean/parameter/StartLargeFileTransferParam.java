package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * StartLargeFileTransfer 命令参数
 */
public class StartLargeFileTransferParam extends BaseParameter {
}
