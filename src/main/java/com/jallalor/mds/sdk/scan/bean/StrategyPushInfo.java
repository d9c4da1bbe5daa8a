/*
 * A configuration strategy with a type string, an int state and JSON content that callers parse
 * according to the type.
 */
package com.jallalor.mds.sdk.scan.bean;

/**
 * A configuration strategy: type, state (0 off) and content (JSON).
 */
public class StrategyPushInfo {

    private String type;

    /**
     * An int, so a missing state reads as 0, which is the off value.
     */
    private int state;

    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
