/*
 * Sends a one-byte environment value under opcode 0x21 and expects a CommonResponse; the nested
 * Param holds that byte and returns it as the whole payload.
 */
package com.jieli.rcsp.bean.command;

import com.jieli.rcsp.bean.base.BaseParameter;
import com.jieli.rcsp.bean.base.CommandWithParamAndResponse;
import com.jieli.rcsp.bean.base.CommonResponse;

/**
 * 通知设备准备环境命令
 */
public class NotifyPrepareEnvCmd extends CommandWithParamAndResponse<NotifyPrepareEnvCmd.Param, CommonResponse> {
    public NotifyPrepareEnvCmd(Param param) {
        super(0x21, "NotifyPrepareEnvCmd", param);
    }

    public static class Param extends BaseParameter {
        private byte env;

        public Param(byte env) {
            this.env = env;
        }

        public void setEnv(byte env) {
            this.env = env;
        }

        public byte getEnv() {
            return env;
        }

        @Override
        public byte[] getParamData() {
            // getParamData builds a new one-byte array from env on each call, so a later setEnv
            // changes the bytes it returns.
            return new byte[]{env};
        }

    }
}
