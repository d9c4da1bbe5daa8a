/*
 * A server-pushed heartbeat strategy with the same four int fields as HeartBeat (data type,
 * interval, application, state), so the two types are kept in step by hand.
 */
package com.jallalor.mds.sdk.scan.bean;

/**
 * A heartbeat strategy pushed by the server.
 */
public class HeartBeatStrategyPushInfo {

    /**
     * All four fields default to 0 when absent, which for state reads the same as off.
     */
    private int dataType;

    private int timeInterval;

    private int application;

    private int state;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public int getApplication() {
        return application;
    }

    public void setApplication(int application) {
        this.application = application;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
