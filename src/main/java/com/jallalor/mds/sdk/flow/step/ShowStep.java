/*
 * BaseStep for a display step that holds a quit function name, a show type and a string field
 * named undefined.
 */
package com.jallalor.mds.sdk.flow.step;

import com.jallalor.mds.sdk.xml.model.ParamInfo;
import java.util.List;

public class ShowStep extends com.jallalor.mds.sdk.step.action.BaseStep {
    private String quitFunction;
    private String undefined;

    public void setQuitFunction(String quitFunction) {
        this.quitFunction = quitFunction;
    }

    public void setUndefined(String undefined) {
        this.undefined = undefined;
    }

    /**
     * Stays 0 until setShowType runs.
     */
    private int showType;

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getQuitFunction() {
        return quitFunction;
    }

    public int getShowType() {
        return showType;
    }
}
