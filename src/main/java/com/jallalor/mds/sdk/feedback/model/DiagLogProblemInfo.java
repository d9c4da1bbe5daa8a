/*
 * The problem part of a feedback: type, description, vehicle and VIN. DiagnoseLogParams copies
 * these into problemtype, problemdescribe, problemvehicle and problemvin.
 */
package com.jallalor.mds.sdk.feedback.model;

public class DiagLogProblemInfo {
    private int problemType;
    private String problemDescribe;
    private String problemVehilce;
    private String problemVin;

    /**
     * Empties the fields for the next feedback; problemType goes back to 0.
     */
    public void clear() {
        problemType = 0;
        problemDescribe = "";
        problemVehilce = "";
        problemVin = "";
    }

    public int getProblemType() {
        return problemType;
    }

    public void setProblemType(int problemType) {
        this.problemType = problemType;
    }

    public String getProblemDescribe() {
        return problemDescribe;
    }

    public void setProblemDescribe(String problemDescribe) {
        this.problemDescribe = problemDescribe;
    }

    public String getProblemVehilce() {
        return problemVehilce;
    }

    public void setProblemVehilce(String problemVehilce) {
        this.problemVehilce = problemVehilce;
    }

    public String getProblemVin() {
        return problemVin;
    }

    public void setProblemVin(String problemVin) {
        this.problemVin = problemVin;
    }
}
