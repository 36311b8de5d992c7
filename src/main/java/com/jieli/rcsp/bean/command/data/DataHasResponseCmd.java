/*
 * Sends a DataParam under the same opcode 0x01 as DataCmd, but through a base class that types the
 * reply as CommonResponse.
 */
package com.jieli.rcsp.bean.command.data;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.base.CommonResponse;
import com.jieli.rcsp.bean.parameter.DataParam;

/**
 * 发送数据命令，带响应
 */
public class DataHasResponseCmd extends CommandWithParamAndResponse<DataParam, CommonResponse> {

    public DataHasResponseCmd(DataParam param) {
        super(0x01, "DataHasResponseCmd", param);
    }
}
