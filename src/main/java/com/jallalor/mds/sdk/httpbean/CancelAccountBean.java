/*
 * Response to an account cancellation: a result string, an unsubscribe flag and a list of entries
 * that each carry one reason string.
 */
package com.jallalor.mds.sdk.httpbean;

import java.util.List;

public class CancelAccountBean {
    private String result;
    private boolean unsubscribe;
    private List<DataBean> data;

    public String getResult() {
        return result;
    }

    public boolean isUnsubscribe() {
        return unsubscribe;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String reason;

        public String getReason() {
            return reason;
        }
    }
}
