// Stands in for Baidu map SDK's offline map manager. There are no offline maps here: searching a
// city finds none.
package com.baidu.mapapi.map.offline;

public class MKOfflineMap {

    public boolean init(MKOfflineMapListener listener) {
        return true;
    }

    public void searchCity(String cityName) {
    }

    public void destroy() {
    }
}
