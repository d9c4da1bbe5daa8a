package com.jallalor.mds.sdk.xml.model;

public class VCIParam implements java.io.Serializable {
}
