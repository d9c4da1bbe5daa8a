/*
 * Mutable holder for a frame's command, sub-command and status bytes plus an int length; it does
 * no parsing or validation.
 */
package com.jallalor.mds.sdk.protocol;

public class FrameHeader {

    /**
     * Java bytes are signed, so a value above 0x7F set here reads back negative, for example 0x80
     * as -128.
     */
    private byte subCmd;
    private byte cmd;
    private byte status;
    private int length;


    public byte getSubCmd()
    {
        return subCmd;
    }
    public void setSubCmd(byte subCmd) {
        this.subCmd=subCmd;
    }

    public byte getCmd() {
        return cmd;
    }

    public byte getStatus() {
        return status;
    }

    public int  getLength() {
        return   length;
    }
    public void  setCmd(byte cmd ) {
        this.cmd=cmd;
    }

    public void setStatus(byte status) {
        this.status=status;
    }

    public void setLength(int length) {
        this.length=length;
    }

}
