/*
 * Defines a command that carries a LargeFileTransferOpParam and declares no response type.
 */
package com.jieli.rcsp.bean.command.file_op;

import com.jieli.rcsp.bean.base.CommandWithParam;
import com.jieli.rcsp.bean.parameter.LargeFileTransferOpParam;

/**
 * 大文件传输操作控制的指令
 */
public class LargeFileTransferOpCmd extends CommandWithParam<LargeFileTransferOpParam> {

    /**
     * Supplies the fixed value 29 and the simple class name to the base class.
     */
    public LargeFileTransferOpCmd(LargeFileTransferOpParam param) {
        super(29, LargeFileTransferOpCmd.class.getSimpleName(), param);
    }
}
