/*
 * Read-only shape of a city-list reply: a result text, then a data block with hot cities, the full
 * list and a lastTime value.
 */
package com.jallalor.mds.sdk.qd.bean;

import java.util.List;

public class CityListBean {
    private String result;
    private DataBean data;

    public String getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Either list stays null when the reply leaves it out, so check before iterating.
     */
    public static class DataBean {
        private long lastTime;
        private List<CityBean> hotCity;
        private List<CityBean> list;

        public long getLastTime() {
            return lastTime;
        }

        public List<CityBean> getHotCity() {
            return hotCity;
        }

        public List<CityBean> getList() {
            return list;
        }
    }
}
