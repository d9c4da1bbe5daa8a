/*
 * A step that changes the channel; it holds the channel type plus a success label and a failed
 * label, all as strings.
 */
package com.jallalor.mds.sdk.step.action;

public class ChannelChangeStep extends BaseStep {
    private String channelType;
    private String successLabel;
    private String failedLabel;

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setSuccessLabel(String successLabel) {
        this.successLabel = successLabel;
    }

    public void setFailedLabel(String failedLabel) {
        this.failedLabel = failedLabel;
    }

}
