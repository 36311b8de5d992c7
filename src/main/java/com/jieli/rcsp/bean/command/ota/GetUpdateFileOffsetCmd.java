/*
 * Defines a command with no parameter whose reply is typed as UpdateFileOffsetResponse.
 */
package com.jieli.rcsp.bean.command.ota;

import com.jieli.rcsp.bean.base.CommandWithResponse;
import com.jieli.rcsp.bean.response.UpdateFileOffsetResponse;

/**
 * 获取升级文件偏移的指令
 */
public class GetUpdateFileOffsetCmd extends CommandWithResponse<UpdateFileOffsetResponse> {

    /**
     * Supplies only the fixed value 225 and the simple class name.
     */
    public GetUpdateFileOffsetCmd(){
        super(225, GetUpdateFileOffsetCmd.class.getSimpleName());
    }
}
