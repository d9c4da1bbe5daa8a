package com.jallalor.mds.sdk.obdproject.webservice.bean;

/**
 * The ready-state part of the uploaded OBD information;
 * no caller fills it yet, so it is written as an empty element.
 */
public class ReadyStateMsg {
}
