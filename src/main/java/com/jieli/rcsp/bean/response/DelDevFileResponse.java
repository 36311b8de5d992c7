package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * DelDevFile 命令回复
 */
public class DelDevFileResponse extends CommonResponse {
}
