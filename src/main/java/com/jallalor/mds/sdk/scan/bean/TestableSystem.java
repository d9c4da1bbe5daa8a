/*
 * Plain data holder for one testable system: an action path, a caption, a digest string and an
 * integer order. Each is exposed only through a getter and setter with no validation, and the
 * order value is stored as given and never used to sort here.
 */
package com.jallalor.mds.sdk.scan.bean;

public class TestableSystem {
    private String actionPath;
    private String caption;
    private String digest;
    private int order;

    public String getActionPath() {
        return actionPath;
    }

    public String getCaption() {
        return caption;
    }

    public String getDigest() {
        return digest;
    }

    public int getOrder() {
        return order;
    }

    public void setActionPath(String actionPath) {
        this.actionPath = actionPath;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
