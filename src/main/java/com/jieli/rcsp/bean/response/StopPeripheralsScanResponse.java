package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * StopPeripheralsScan 命令回复
 */
public class StopPeripheralsScanResponse extends CommonResponse {
}
