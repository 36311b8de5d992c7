package com.jieli.rcsp.bean.parameter;

import com.jieli.rcsp.bean.base.BaseParameter;

/**
 * NotifyCommunicationWay 命令参数
 */
public class NotifyCommunicationWayParam extends BaseParameter {
}
