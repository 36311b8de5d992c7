/*
 * Sends a DataParam under opcode 0x01 through CommandWithParam, which declares no response type.
 */
package com.jieli.rcsp.bean.command.data;

import com.jieli.rcsp.bean.base.CommandWithParam;
import com.jieli.rcsp.bean.parameter.DataParam;

/**
 * 发送数据命令, 命令无响应
 */
public class DataCmd extends CommandWithParam<DataParam> {
    public DataCmd(DataParam param) {
        super(0x01, "DataCmd", param);
    }
}
