/*
 * Receives VciConfigLoader's three outcomes: loading started, failure, or success with the parsed
 * configuration, function unit, quit function and vehicle directory.
 */
package com.jallalor.mds.sdk.b.vciview;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.xml.model.VCICfg;

public interface VciConfigView extends BaseView{

    void showLoadingVciConfig();    // 显示加载动画

    void loadVciConfigSuccess(VCICfg vciCfg, StepSequence functionUnit, String quitFunction, String configDir); // 加载车型配置文件成功

    void loadVciConfigFailed(); // 加载车型配置文件失败
}
