package com.jallalor.mds.sdk.flow.step;

public class UpdateUiStep extends com.jallalor.mds.sdk.step.action.BaseStep {

}
