package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * StopLargeFileTransfer 命令回复
 */
public class StopLargeFileTransferResponse extends CommonResponse {
}
