/*
 * A step with no fields beyond BaseStep; only its class tells it apart.
 */
package com.jallalor.mds.sdk.step.action;

public class ShowTipStep extends BaseStep {

}
