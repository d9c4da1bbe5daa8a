/*
 * Subclass of BaseStep with no members of its own.
 */
package com.jallalor.mds.sdk.flow.step;

import com.jallalor.mds.sdk.xml.model.ParamInfo;
import java.util.List;

public class CallThirdSoFunctionStep extends com.jallalor.mds.sdk.step.action.BaseStep {

}
