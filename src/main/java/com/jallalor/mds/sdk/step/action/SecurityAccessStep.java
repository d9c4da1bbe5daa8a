/*
 * A step with nothing beyond BaseStep; only its class tells it apart.
 */
package com.jallalor.mds.sdk.step.action;

import com.jallalor.mds.sdk.xml.model.ParamInfo;
import java.util.List;

public class SecurityAccessStep extends BaseStep {

}
