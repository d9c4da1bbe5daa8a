/*
 * Holds a data stream ID with a float state, and has getters only, no setters.
 */
package com.jallalor.mds.sdk.model;

public class DataStreamState implements java.io.Serializable {
    private String dataStreamId;
    private float state;

    public String getDataStreamId() {
        return dataStreamId;
    }

    public float getState() {
        return state;
    }
}
