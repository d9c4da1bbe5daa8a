/*
 * Control bound to a data stream. It adds the stream's id and a UI data buffer label to the shared
 * control fields, and both are stored and returned unchanged.
 */
package com.jallalor.mds.sdk.function.ctrl;

public class DataStreamCtrl extends DataStreamCallback {
    private String dataStreamID;
    private String UIDataBufferLabel;

    public String getDataStreamID() {
        return dataStreamID;
    }

    public String getUIDataBufferLabel() {
        return UIDataBufferLabel;
    }

    public void setDataStreamID(String dataStreamID) {
        this.dataStreamID = dataStreamID;
    }

    public void setUIDataBufferLabel(String UIDataBufferLabel) {
        this.UIDataBufferLabel = UIDataBufferLabel;
    }

}
