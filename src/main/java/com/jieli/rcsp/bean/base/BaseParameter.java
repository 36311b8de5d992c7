package com.jieli.rcsp.bean.base;

/**
 * 命令参数基类
 */
public class BaseParameter {

    /**
     * The payload sent after the opcode; a parameter without fields of its own sends none.
     */
    public byte[] getParamData() {
        // Returns an empty array rather than null for parameters that have no fields.
        return new byte[0];
    }
}
