/*
 * Enumerates command kinds, each bound to a fixed byte array that the constructor stores and
 * getCmdDatas hands back; no constant carries any other state or behaviour.
 */
package com.jallalor.mds.sdk.upgrade.command;

public enum  CommandType {

    /**
     * None command
     */
    CMD_NULL(new byte[0]),

    /**
     * Read VCI firmware version
     */
    READ_VCI_INFO(new byte[]{}),

    UPDATE_CMD(new byte[]{}),

    AA_CMD(new byte[]{}),

    RESTART_CMD(new byte[]{}),

    BLUETOOTH_COMMUNICATION_FORCE_CMD(new byte[]{}),

    DOWNLOAD_SDK_CMD(new byte[]{}),

    DOWNLOAD_APP_CMD(new byte[]{}),

    START_PROGRAM_CMD(new byte[]{}),

    DOWNLOAD_SDK(new byte[]{}),

    DOWNLOAD_APP(new byte[]{}),

    /**
     * Reading VCI SN
     */
    READ_VCI_SN(new byte[]{}),

    ;


    CommandType(byte[] cmdDatas){
        this.CmdDatas = cmdDatas;
    }

    private byte[] CmdDatas;

    /**
     * Returns the stored array itself rather than a copy, and enum constants are shared, so
     * writing into the result changes the bytes every later caller of that constant sees.
     */
    public byte[] getCmdDatas() {
        return CmdDatas;
    }
}
