/*
 * An empty serializable type with no fields or methods of its own.
 */
package com.jallalor.mds.sdk.xml.model;

public class GetImmoSecretCode implements java.io.Serializable {
}
