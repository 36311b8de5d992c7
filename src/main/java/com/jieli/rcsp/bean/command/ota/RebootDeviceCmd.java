/*
 * Defines a command that sends a RebootDeviceParam and is typed to receive a RebootDeviceResponse.
 */
package com.jieli.rcsp.bean.command.ota;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.parameter.RebootDeviceParam;
import com.jieli.rcsp.bean.response.RebootDeviceResponse;

/**
 * 重启设备的指令
 */
public class RebootDeviceCmd extends CommandWithParamAndResponse<RebootDeviceParam, RebootDeviceResponse> {

    /**
     * Supplies the fixed value 231 and the simple class name to the base class.
     */
    public RebootDeviceCmd(RebootDeviceParam param) {
        super(231, RebootDeviceCmd.class.getSimpleName(), param);
    }
}
