/*
 * Groups the VIN results of one read under a function string, with a toString for logging. Both
 * fields start null, and setList keeps the list it is given rather than a copy.
 */
package com.jallalor.mds.sdk.vinc;

import java.util.List;

public class VincReadResult {
    private String function;
    private List<VincResult> list;

    public VincReadResult() {
    }


    public String getFunction() {
        return function;
    }

    public List<VincResult> getList() {
        return list;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setList(List<VincResult> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "VincReadResult{" +
                "function='" + function + '\'' +
                ", list=" + list +
                '}';
    }
}
