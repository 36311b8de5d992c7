package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * Custom 命令回复
 */
public class CustomResponse extends CommonResponse {
}
