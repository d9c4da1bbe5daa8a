/*
 * Holds the answer of the report list request: a result and message at the top, and a diagnostic
 * id nested under data, repairBidingDetailsBase and repairOrderInfo. There are no setters, so
 * fields are only filled by field access. A caller reaching the id must null-check each level,
 * because every getter returns null when its level is absent.
 */
package com.jallalor.mds.sdk.qd.bean;

public class ReportListBean {
    private String result;
    private String message;
    private DataBean data;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private RepairBidingDetailsBaseBean repairBidingDetailsBase;

        public RepairBidingDetailsBaseBean getRepairBidingDetailsBase() {
            return repairBidingDetailsBase;
        }

        public static class RepairBidingDetailsBaseBean {
            private RepairOrderInfoBean repairOrderInfo;

            public RepairOrderInfoBean getRepairOrderInfo() {
                return repairOrderInfo;
            }

            public static class RepairOrderInfoBean {
                private String diagnosticId;

                public String getDiagnosticId() {
                    return diagnosticId;
                }
            }
        }
    }
}
