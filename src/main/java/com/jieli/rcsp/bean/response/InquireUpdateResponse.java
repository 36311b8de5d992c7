package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * InquireUpdate 命令回复
 */
public class InquireUpdateResponse extends CommonResponse {
}
