package com.jieli.rcsp.bean.response;

import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * StartFileBrowse 命令回复
 */
public class StartFileBrowseResponse extends CommonResponse {
}
