/*
 * Defines a command that sends a NotifyUpdateContentSizeParam and whose reply is typed as the
 * shared CommonResponse.
 */
package com.jieli.rcsp.bean.command.ota;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.base.CommonResponse;
import com.jieli.rcsp.bean.parameter.NotifyUpdateContentSizeParam;

/**
 * 通知设备升级数据大小的指令
 */
public class NotifyUpdateContentSizeCmd extends CommandWithParamAndResponse<NotifyUpdateContentSizeParam, CommonResponse> {


    /**
     * Supplies the fixed value 232 and the simple class name, which follows any rename of this
     * class.
     */
    public NotifyUpdateContentSizeCmd(NotifyUpdateContentSizeParam param) {
        super(232, NotifyUpdateContentSizeCmd.class.getSimpleName(), param);
    }
}
