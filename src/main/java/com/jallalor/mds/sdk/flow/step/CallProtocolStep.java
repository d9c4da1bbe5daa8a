/*
 * BaseStep subclass whose only addition is a step index, set through setStepIndex.
 */
package com.jallalor.mds.sdk.flow.step;

import com.jallalor.mds.sdk.xml.model.ParamInfo;
import java.util.List;

public class CallProtocolStep extends com.jallalor.mds.sdk.step.action.BaseStep {
    private int stepIndex;

    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

}
