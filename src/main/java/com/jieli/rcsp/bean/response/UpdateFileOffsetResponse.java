package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * UpdateFileOffset 命令回复
 */
public class UpdateFileOffsetResponse extends CommonResponse {
}
