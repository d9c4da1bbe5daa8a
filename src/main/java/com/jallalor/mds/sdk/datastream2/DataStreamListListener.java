/*
 * Callback interface that receives a loaded list of data stream infos.
 */
package com.jallalor.mds.sdk.datastream2;

import com.jallalor.mds.sdk.model.DataStreamInfo;

import java.util.List;

public interface DataStreamListListener {
    void onDataStreamsLoaded(List<DataStreamInfo> dataStreams);
}
