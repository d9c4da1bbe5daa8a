/*
 * Holds one command's fields as the unparsed strings they were set to, and only the ID and index
 * can be read back. FunctionList.GetCommandIndexById looks a Command up by key in its command map
 * and returns its index.
 */
package com.jallalor.mds.sdk.xml.model;

public class Command implements java.io.Serializable {
    /**
     * Returned unchanged by FunctionList.GetCommandIndexById, so callers get a string they must
     * parse themselves.
     */
    private String strIndex;
    private String strID;
    private String strBufferOffset;
    private String strReserved;
    private String strLength;
    private String strCommand;

    public void setStrIndex(String strIndex) {
        this.strIndex = strIndex;
    }

    public void setStrID(String strID) {
        this.strID = strID;
    }

    public void setStrBufferOffset(String strBufferOffset) {
        this.strBufferOffset = strBufferOffset;
    }

    public void setStrReserved(String strReserved) {
        this.strReserved = strReserved;
    }

    public void setStrLength(String strLength) {
        this.strLength = strLength;
    }

    public void setStrCommand(String strCommand) {
        this.strCommand = strCommand;
    }

    public String getStrID() {
        return strID;
    }

    public String getStrIndex() {
        return strIndex;
    }
}
