/*
 * Authorisation response made of nested lists. Each data entry names a device serial and holds
 * content entries that each carry one vehicle number. Any list that was never set reads as null,
 * so walking the response needs null checks at both levels.
 */
package com.jallalor.mds.sdk.httpbean;

import java.util.List;

public class GetVciAuthorBean {
    private String resultcode;
    private List<DataBean> data;

    public String getResultcode() {
        return resultcode;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String vcisn;
        private List<ContentBean> content;

        public String getVcisn() {
            return vcisn;
        }

        public List<ContentBean> getContent() {
            return content;
        }
    }

    public static class ContentBean {
        private String vehiclenum;

        public String getVehiclenum() {
            return vehiclenum;
        }
    }
}
