/*
 * Payment check response: a result string and one data entry with the device number and a list of
 * power strings.
 */
package com.jallalor.mds.sdk.httpbean;

import java.util.List;

public class VerifyPayResultBean {
    private String result;
    private DataBean data;

    public String getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String vciNum;
        private List<String> powers;

        public String getVciNum() {
            return vciNum;
        }

        public List<String> getPowers() {
            return powers;
        }
    }
}
