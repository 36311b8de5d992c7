package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * StartFileBrowse 命令参数
 */
public class StartFileBrowseParam extends BaseParameter {
}
