/*
 * Adds a final parameter of type P to CommandWithResponse, which keeps the opcode and name, so one
 * object names both the payload and the reply type.
 */
package com.jieli.rcsp.bean.base;

/**
 * 带参数和回复的命令
 */
public class CommandWithParamAndResponse<P extends BaseParameter, R extends CommonResponse> extends CommandWithResponse<R> {
    private final P param;

    public CommandWithParamAndResponse(int opCode, String name, P param) {
        super(opCode, name);
        this.param = param;
    }

    public P getParam() {
        return param;
    }
}
