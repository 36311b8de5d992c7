/*
 * Defines a command that sends a SearchDevParam and is typed to receive a SearchDevResponse.
 */
package com.jieli.rcsp.bean.command.search_dev;

import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.parameter.SearchDevParam;
import com.jieli.rcsp.bean.response.SearchDevResponse;

/**
 * 查找设备指令
 */
public class SearchDevCmd extends CommandWithParamAndResponse<SearchDevParam, SearchDevResponse> {
    /**
     * Supplies the fixed value 25 and the simple class name to the base class.
     */
    public SearchDevCmd(SearchDevParam param) {
        super(25, SearchDevCmd.class.getSimpleName(), param);
    }
}
