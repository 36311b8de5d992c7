package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * FirmwareUpdateBlock 命令回复
 */
public class FirmwareUpdateBlockResponse extends CommonResponse {
}
