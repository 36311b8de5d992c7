package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * StopFileBrowse 命令参数
 */
public class StopFileBrowseParam extends BaseParameter {
}
