/*
 * Defines a command that sends a StartFileBrowseParam and is typed to receive a
 * StartFileBrowseResponse.
 */
package com.jieli.rcsp.bean.command.file_op;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.parameter.StartFileBrowseParam;
import com.jieli.rcsp.bean.response.StartFileBrowseResponse;

/**
 * 启动文件浏览指令
 */
public class StartFileBrowseCmd extends CommandWithParamAndResponse<StartFileBrowseParam, StartFileBrowseResponse> {

    /**
     * Supplies the fixed value 12 and the simple class name to the base class.
     */
    public StartFileBrowseCmd(StartFileBrowseParam param) {
        super(12, StartFileBrowseCmd.class.getSimpleName(), param);
    }
}
