/*
 * Defines a command that sends a StopFileBrowseParam and whose reply is typed as CommonResponse.
 */
package com.jieli.rcsp.bean.command.file_op;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.base.CommonResponse;
import com.jieli.rcsp.bean.parameter.StopFileBrowseParam;

/**
 * 停止文件浏览指令
 */
public class StopFileBrowseCmd extends CommandWithParamAndResponse<StopFileBrowseParam, CommonResponse> {

    /**
     * Supplies the fixed value 13 and the simple class name to the base class.
     */
    public StopFileBrowseCmd(StopFileBrowseParam param) {
        super(13, StopFileBrowseCmd.class.getSimpleName(), param);
    }
}
