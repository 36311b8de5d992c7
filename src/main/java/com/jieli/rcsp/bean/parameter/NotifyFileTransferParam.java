package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * NotifyFileTransfer 命令参数
 */
public class NotifyFileTransferParam extends BaseParameter {
}
