/*
 * Immutable opcode-and-name holder; R only marks the expected reply type and no reply object is
 * kept here.
 */
package com.jieli.rcsp.bean.base;

/**
 * 带回复的命令
 */
public class CommandWithResponse<R extends CommonResponse> {
    private final int opCode;
    private final String name;

    public CommandWithResponse(int opCode, String name) {
        this.opCode = opCode;
        this.name = name;
    }

    public int getOpCode() {
        return opCode;
    }

    public String getName() {
        return name;
    }
}
