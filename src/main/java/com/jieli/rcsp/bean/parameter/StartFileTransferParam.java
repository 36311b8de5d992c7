package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * StartFileTransfer 命令参数
 */
public class StartFileTransferParam extends BaseParameter {
}
