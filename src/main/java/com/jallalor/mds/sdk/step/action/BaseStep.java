/*
 * Holds the fields every function step shares, with plain getters and setters; concrete steps
 * subclass it to add their own fields. It is serializable, as is the StepSequence that holds it,
 * and getType satisfies Step.
 */
package com.jallalor.mds.sdk.step.action;

import com.jallalor.mds.sdk.xml.model.ParamInfo;

import java.util.List;

/**
 * What every step of a function carries: its type code (see MdsXmlLoader.parseFunction), label,
 * the protocol function it calls and that function's parameters.
 */
public class BaseStep implements Step, java.io.Serializable {
    protected int type;
    /**
     * Has a getter but no setter here; it stays 0 unless a subclass or code in the same package
     * sets the field.
     */
    protected int version;
    protected String label;
    protected String function;
    protected List<ParamInfo> params;
    protected String useLabel;
    protected String alignment;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    // Sets the function name with surrounding blanks removed.
    public void setTrimmedFunction(String function) {
        this.function = function == null ? null : function.trim();
    }

    public List<ParamInfo> getParams() {
        return params;
    }

    public void setParams(List<ParamInfo> params) {
        // The list is stored as given, not copied.
        this.params = params;
    }

    public String getUseLabel() {
        return useLabel;
    }

    public void setUseLabel(String useLabel) {
        this.useLabel = useLabel;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }
}
