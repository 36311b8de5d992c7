package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * SearchDev 命令回复
 */
public class SearchDevResponse extends CommonResponse {
}
