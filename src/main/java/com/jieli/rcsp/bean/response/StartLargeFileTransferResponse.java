package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * StartLargeFileTransfer 命令回复
 */
public class StartLargeFileTransferResponse extends CommonResponse {
}
