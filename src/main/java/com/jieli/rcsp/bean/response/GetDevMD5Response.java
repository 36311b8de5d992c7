package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * GetDevMD5 命令回复
 */
public class GetDevMD5Response extends CommonResponse {
}
