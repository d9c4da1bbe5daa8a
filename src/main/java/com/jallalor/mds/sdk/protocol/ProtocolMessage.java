package com.jallalor.mds.sdk.protocol;

/**
 * A screen's answer sent to the running function, as a ListResult.
 */
public class ProtocolMessage extends ListResult {
}
