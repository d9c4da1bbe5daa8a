/*
 * Holds the advertisement reply for reading: every field has a getter and none has a setter or
 * constructor argument. An instance made here therefore keeps all its fields null. The nested
 * Advertise is the payload that getData returns.
 */
package com.jallalor.mds.sdk.advertise;

public class AdvertiseBean {
    private String result;
    private Advertise data;

    public String getResult() {
        return result;
    }

    public Advertise getData() {
        return data;
    }

    public static class Advertise {
        private String characteristic;
        private String messageUrl;
        private String messageDesc;
        private String forwardUrl;

        public String getCharacteristic() {
            return characteristic;
        }

        public String getMessageUrl() {
            return messageUrl;
        }

        public String getMessageDesc() {
            return messageDesc;
        }

        public String getForwardUrl() {
            return forwardUrl;
        }
    }
}
