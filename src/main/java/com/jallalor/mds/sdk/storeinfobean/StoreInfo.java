/*
 * An empty store-information class with no fields and no methods.
 */
package com.jallalor.mds.sdk.storeinfobean;

public class StoreInfo {
}
