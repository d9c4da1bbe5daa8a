// Stands in for the WeChat SDK's BaseReq (WeChat pay is not available here).
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here; the WeChat SDK's BaseReq carries transaction and openId fields.
 */
public abstract class BaseReq {
}
