package com.jieli.rcsp.bean.base;

/**
 * 命令回复基类
 */
public class CommonResponse {
}
