/*
 * Flow step that stores a voice type and a times value, both kept as strings exactly as given.
 */
package com.jallalor.mds.sdk.flow.step;

public class VoiceStep extends com.jallalor.mds.sdk.step.action.BaseStep {
    private String voiceType;
    private String times;

    public void setVoiceType(String voiceType) {
        this.voiceType = voiceType;
    }

    public void setTimes(String times) {
        this.times = times;
    }

}
