/*
 * View contract for value-added info, receiving only the data part of a successful response.
 */
package com.jallalor.mds.sdk.valueadded;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.base.RequestView;
import com.jallalor.mds.sdk.httpbean.GetValueAddedInfoBean;

public interface ValueAddedInfoView extends BaseView, RequestView {
    void showValueAddedInfo(GetValueAddedInfoBean.DataBean dataBean);
}
