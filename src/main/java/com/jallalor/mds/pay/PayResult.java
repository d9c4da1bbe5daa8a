/*
 * The constructor only keeps the map. parseResult must be called before getResultStatus, which
 * returns null until then. A null map leaves every field null.
 */
package com.jallalor.mds.pay;

import java.util.Map;

/**
 * Reads the fields of the result map that the payment SDK returns ("resultStatus", "result",
 * "memo").
 */
public class PayResult {
    private Map<String, String> rawResult;
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    public void parseResult() {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
