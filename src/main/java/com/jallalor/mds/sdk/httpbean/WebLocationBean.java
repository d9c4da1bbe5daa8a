/*
 * A link url plus a ParamsBean location that goes with it; this class lets params be set but not
 * read.
 */
package com.jallalor.mds.sdk.httpbean;

public class WebLocationBean {
    private String linkUrl;
    private ParamsBean params;

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }
}
