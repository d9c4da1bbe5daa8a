package com.jallalor.mds.base.anotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Module:   ScanShowType.java
 * 诊断扫描界面显示样式
 */

@Retention(RetentionPolicy.SOURCE)
public @interface ScanShowType {
}
