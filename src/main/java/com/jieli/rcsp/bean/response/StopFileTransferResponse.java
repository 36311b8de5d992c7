package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * StopFileTransfer 命令回复
 */
public class StopFileTransferResponse extends CommonResponse {
}
