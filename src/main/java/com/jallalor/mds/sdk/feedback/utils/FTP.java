package com.jallalor.mds.sdk.feedback.utils;

public class FTP {
}
