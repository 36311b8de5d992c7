package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * StartFileTranfer 命令回复
 */
public class StartFileTranferResponse extends CommonResponse {
}
