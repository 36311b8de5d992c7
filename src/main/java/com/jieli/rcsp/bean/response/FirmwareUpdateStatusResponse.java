package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * FirmwareUpdateStatus 命令回复
 */
public class FirmwareUpdateStatusResponse extends CommonResponse {
}
