/*
 * Immutable command description that pairs an opcode and a name with one parameter object. Unlike
 * CommandWithParamAndResponse, it carries no reply type.
 */
package com.jieli.rcsp.bean.base;

/**
 * 带参数、无回复的命令
 */
public class CommandWithParam<P extends BaseParameter> {
    private final int opCode;
    private final String name;
    /**
     * The parameter's getParamData gives the payload; the field is stored as passed.
     */
    private final P param;

    public CommandWithParam(int opCode, String name, P param) {
        this.opCode = opCode;
        this.name = name;
        this.param = param;
    }

    public int getOpCode() {
        return opCode;
    }

    public String getName() {
        return name;
    }

    public P getParam() {
        return param;
    }
}
