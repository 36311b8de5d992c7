/*
 * Builds one command of each kind and checks the opcode and name each reports, and that parameters
 * are kept. NotifyPrepareEnvCmd turns its one byte into parameter data, while DataCmd and
 * CustomCmd hold the very parameter object they were given.
 */
package com.jieli.rcsp.bean.command;

import static org.junit.Assert.*;

import com.jieli.rcsp.bean.command.custom.CustomCmd;
import com.jieli.rcsp.bean.command.data.DataCmd;
import com.jieli.rcsp.bean.command.ota.FirmwareUpdateBlockCmd;
import com.jieli.rcsp.bean.parameter.CustomParam;
import com.jieli.rcsp.bean.parameter.DataParam;
import com.jieli.rcsp.bean.parameter.FirmwareUpdateBlockParam;
import org.junit.Test;

public class CommandsTest {
    @Test
    public void eachKindBuildsItsCommand() {
        GetTargetFeatureMapCmd map = new GetTargetFeatureMapCmd();
        assertEquals(0x02, map.getOpCode());
        assertEquals("GetTargetFeatureMapCmd", map.getName());

        NotifyPrepareEnvCmd env = new NotifyPrepareEnvCmd(new NotifyPrepareEnvCmd.Param((byte) 5));
        assertEquals(0x21, env.getOpCode());
        // The byte 5 given to the parameter comes back as a one-byte array.
        assertArrayEquals(new byte[]{5}, env.getParam().getParamData());

        DataParam data = new DataParam();
        DataCmd dataCmd = new DataCmd(data);
        assertEquals(0x01, dataCmd.getOpCode());
        // assertSame shows the command keeps the caller's DataParam instance rather than a copy.
        assertSame(data, dataCmd.getParam());

        CustomParam custom = new CustomParam();
        CustomCmd customCmd = new CustomCmd(custom);
        assertEquals(0xFF, customCmd.getOpCode());
        assertSame(custom, customCmd.getParam());
        FirmwareUpdateBlockCmd block = new FirmwareUpdateBlockCmd(new FirmwareUpdateBlockParam());
        assertEquals(229, block.getOpCode());
        assertEquals("FirmwareUpdateBlockCmd", block.getName());
    }
}
