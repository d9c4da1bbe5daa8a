package com.jallalor.mds.sdk.flow.ctrl;

public class DataStreamCtrl extends BaseCtrl {
    private String dataStreamID;
    private String UIDataBufferLabel;

    public void setDataStreamID(String dataStreamID) {
        this.dataStreamID = dataStreamID;
    }

    public void setUIDataBufferLabel(String UIDataBufferLabel) {
        this.UIDataBufferLabel = UIDataBufferLabel;
    }

}
