/*
 * Subclass of BaseStep with no members of its own.
 */
package com.jallalor.mds.sdk.flow.step;

public class ReturnStep extends com.jallalor.mds.sdk.step.action.BaseStep {

}
