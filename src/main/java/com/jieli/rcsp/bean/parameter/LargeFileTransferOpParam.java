package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * LargeFileTransferOp 命令参数
 */
public class LargeFileTransferOpParam extends BaseParameter {
}
