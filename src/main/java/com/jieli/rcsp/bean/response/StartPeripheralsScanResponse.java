package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * StartPeripheralsScan 命令回复
 */
public class StartPeripheralsScanResponse extends CommonResponse {
}
