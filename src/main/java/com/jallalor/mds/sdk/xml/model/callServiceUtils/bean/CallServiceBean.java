/*
 * An empty serializable type with no fields or methods of its own.
 */
package com.jallalor.mds.sdk.xml.model.callServiceUtils.bean;

public class CallServiceBean implements java.io.Serializable {
}
