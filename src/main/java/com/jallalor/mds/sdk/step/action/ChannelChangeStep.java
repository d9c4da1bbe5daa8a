package com.jallalor.mds.sdk.step.action;

public class ChannelChangeStep extends BaseStep {
    private String channelType;
    private String dataValue;
    private String otgData;

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    public void setOtgData(String otgData) {
        this.otgData = otgData;
    }

}
