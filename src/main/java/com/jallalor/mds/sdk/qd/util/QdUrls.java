package com.jallalor.mds.sdk.qd.util;

public class QdUrls {
}
