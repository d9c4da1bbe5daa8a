/*
 * Adds one call to the shared parse callbacks, which delivers each data stream value as soon as it
 * is read.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.model.DataStreamInfo;

/**
 * Parsing callbacks plus a data stream value read in real time.
 */
public interface IParseRealTimeDataStreamCallback extends IParseFunctionDataCallback {

    void realTimeDateStream(DataStreamInfo dataStreamInfo);
}
