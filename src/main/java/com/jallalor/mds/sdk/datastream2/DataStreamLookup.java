/*
 * Depth-first search for a data stream by ID across a group map. Each group's own streams are
 * checked before its subgroups, and groups are visited in map iteration order. The first match is
 * returned, and null means no group at any depth holds the ID.
 */
package com.jallalor.mds.sdk.datastream2;

import com.jallalor.mds.sdk.xml.model.DataStream;
import com.jallalor.mds.sdk.xml.model.DataStreamGroup;

import java.util.Map;

public class DataStreamLookup {
    public static DataStream findDataStream(Map<String, DataStreamGroup> groups, String id) {
        for (Map.Entry<String, DataStreamGroup> entry : groups.entrySet()) {
            DataStreamGroup group = entry.getValue();
            Map<String, DataStream> streams = group.getMapDataStream();
            if (streams != null) {
                DataStream stream = streams.get(id);
                if (stream != null) return stream;
            }
            // The recursion returns only on a match, so a miss in one subtree lets the loop go on
            // to the next group.
            Map<String, DataStreamGroup> subGroups = group.getMapSubDataStreamGroup();
            if (subGroups != null) {
                DataStream stream = findDataStream(subGroups, id);
                if (stream != null) return stream;
            }
        }
        return null;
    }
}
